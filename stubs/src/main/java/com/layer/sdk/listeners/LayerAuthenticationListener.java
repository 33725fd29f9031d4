// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

/**
 * All calls arrive on the main looper.
 */
public interface LayerAuthenticationListener {

    void onAuthenticated(LayerClient client, String userId);

    void onDeauthenticated(LayerClient client);

    /**
     * Answer with client.answerAuthenticationChallenge(nonce + ":" + userId).
     */
    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException e);
}
