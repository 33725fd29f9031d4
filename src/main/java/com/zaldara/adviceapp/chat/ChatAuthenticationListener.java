package com.zaldara.adviceapp.chat;

/**
 * Interface to call after the chat has been authenticated.
 */
public interface ChatAuthenticationListener {

    /**
     * LayerClientHelper implements this by broadcasting INTENT_ON_AUTHENTICATED.
     */
    public void onUserAuthenticated();
}
