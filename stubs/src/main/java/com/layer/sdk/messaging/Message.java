// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The sender and the time stay null until Conversation.send stamps them.
 */
public class Message {
    private final List<MessagePart> parts;
    private String senderId;
    private Date sentAt;

    /**
     * Made by LayerClient.newMessage.
     */
    public Message(List<MessagePart> parts) {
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

    void markSent(String senderId, Date sentAt) {
        this.senderId = senderId;
        this.sentAt = sentAt;
    }
}
