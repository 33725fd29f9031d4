/*
 * Signs the stored user in to the chat client. The client asks for a challenge answer, and the
 * nonce is answered joined to the user id with a colon. When the sign-in completes, the
 * ChatAuthenticationListener is told. Deauthentication and errors are only logged.
 */
package com.zaldara.adviceapp.chat;

import android.content.Context;
import android.util.Log;

import com.zaldara.adviceapp.common.LocalStorage;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;

/**
 * Answers the chat client's challenge for the stored user and reports a completed sign-in.
 */
public class ChatAuthentication implements LayerAuthenticationListener {
    private static final String TAG = "ChatAuthentication";
    private final Context context;
    private final ChatAuthenticationListener listener;

    public ChatAuthentication(Context context, ChatAuthenticationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onAuthenticationChallenge(LayerClient client, String nonce) {
        // Requires a stored user. Nonce "abc" with user id "42" is answered as "abc:42".
        String userId = new LocalStorage(context).getUser().getUserId();
        client.answerAuthenticationChallenge(nonce + ":" + userId);
    }

    @Override
    public void onAuthenticated(LayerClient client, String userId) {
        // The userId argument is not used; the listener gets no arguments.
        listener.onUserAuthenticated();
    }

    @Override
    public void onDeauthenticated(LayerClient client) {
        Log.i(TAG, "Deauthenticated");
    }

    @Override
    public void onAuthenticationError(LayerClient client, LayerException e) {
        // Only logged, so the listener hears nothing when sign-in fails.
        Log.e(TAG, "Authentication failed", e);
    }
}
