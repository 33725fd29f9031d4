// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk.messaging;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A conversation in the shared in-memory store. A sent message is stamped with the user signed in
 * on the client that made the message.
 */
public class Conversation {
    private final Uri id;
    private final List<String> participants;
    private final List<Message> messages;
    private final Runnable onChange;
    private final Metadata metadata = new Metadata();

    /**
     * Made by LayerClient.newConversation. The messages list is the store's list for this
     * conversation, and onChange tells the registered change listeners.
     */
    public Conversation(Uri id, List<String> participants,
                        List<Message> messages, Runnable onChange) {
        this.id = id;
        this.participants = Collections.unmodifiableList(new ArrayList<>(participants));
        this.messages = messages;
        this.onChange = onChange;
    }

    public Uri getId() {
        return id;
    }

    public List<String> getParticipants() {
        return participants;
    }

    /**
     * Returns a copy; change the conversation's metadata through putMetadata.
     */
    public synchronized Metadata getMetadata() {
        Metadata copy = new Metadata();
        copy.values.putAll(metadata.values);
        return copy;
    }

    /**
     * With merge, other keys are kept and the given ones overwritten; otherwise the metadata is
     * replaced.
     */
    public void putMetadata(Metadata newMetadata, boolean merge) {
        synchronized (this) {
            if (!merge) {
                metadata.values.clear();
            }
            metadata.values.putAll(newMetadata.values);
        }
        onChange.run();
    }

    public void send(Message message) {
        message.markSent(new Date());
        messages.add(message);
        onChange.run();
    }

    /**
     * Returns null when no message has been sent.
     */
    public Message getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }
}
