package com.zaldara.adviceapp.chat;

import com.layer.sdk.messaging.Conversation;

/**
 * Get Conversation Interface is used to get the current Conversation object.
 */
public interface ChatObjectsListener {

    /**
     * LayerClientHelper returns null here until a conversation is found or created.
     */
    public Conversation getConversation();
}
