// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk.messaging;

import com.layer.sdk.LayerClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The sender and the time stay null until Conversation.send stamps them.
 */
public class Message {
    private final LayerClient client;
    private final List<MessagePart> parts;
    private String senderId;
    private Date sentAt;

    /**
     * Made by LayerClient.newMessage; the client is the one that sends the message.
     */
    public Message(LayerClient client, List<MessagePart> parts) {
        this.client = client;
        this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public String getSenderId() {
        return senderId;
    }

    public Date getSentAt() {
        return sentAt == null ? null : new Date(sentAt.getTime());
    }

    void markSent(Date sentAt) {
        this.senderId = client.getAuthenticatedUserId();
        this.sentAt = sentAt;
    }
}
