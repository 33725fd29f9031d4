// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk.messaging;

/**
 * A distinct conversation is reused for the same participants instead of creating another one.
 */
public class ConversationOptions {
    private boolean distinct = true;

    public ConversationOptions distinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    public boolean isDistinct() {
        return distinct;
    }
}
