// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk.changes;

import com.layer.sdk.LayerClient;

/**
 * Tells listeners that a conversation or message changed; it carries only the client that made
 * the change.
 */
public class LayerChangeEvent {
    private final LayerClient client;

    public LayerChangeEvent(LayerClient client) {
        this.client = client;
    }

    public LayerClient getClient() {
        return client;
    }
}
