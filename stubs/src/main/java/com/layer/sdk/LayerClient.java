// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every instance shares one static store of conversations, messages and change listeners.
 * Authentication is per instance: authenticate() issues a nonce through the listeners, and
 * answerAuthenticationChallenge(nonce + ":" + userId) completes it. Listener calls are posted to
 * the main looper, except BackgroundThread change listeners, which run on one shared thread.
 */
public class LayerClient {

    // Shared store. LOCK guards CONVERSATIONS (newest activity first) and MESSAGES.
    private static final Object LOCK = new Object();
    /**
     * The store is static and held only in memory, so every client in the process sees the same
     * conversations and nothing is synced. The real SDK syncs with its service instead.
     */
    private static final List<Conversation> CONVERSATIONS = new ArrayList<>();
    private static final Map<Uri, List<Message>> MESSAGES = new HashMap<>();
    private static final List<LayerChangeEventListener> EVENT_LISTENERS =
            new CopyOnWriteArrayList<>();
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "layer-events");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LayerAuthenticationListener> authListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    private volatile String userId;
    private volatile String nonce;

    public static class Options {
        private String gcmSenderId;

        public Options googleCloudMessagingSenderId(String id) {
            gcmSenderId = id;
            return this;
        }
    }

    private LayerClient() {
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        // The context, app id and options are all ignored, including the push sender id. In the
        // real SDK the app id selects the service app that the client talks to.
        return new LayerClient();
    }

    // Connection

    public void connect() {
        // Only sets a flag. The real connect opens a network connection to the service in the
        // background.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    // Authentication

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authListeners.add(listener);
    }

    public boolean isAuthenticated() {
        return userId != null;
    }

    public String getAuthenticatedUserId() {
        return userId;
    }

    public void authenticate() {
        final String issued = UUID.randomUUID().toString();
        nonce = issued;
        for (final LayerAuthenticationListener listener : authListeners) {
            mainHandler.post(() -> listener.onAuthenticationChallenge(this, issued));
        }
    }

    /**
     * The token must be the last issued nonce, a colon and the user id.
     */
    public void answerAuthenticationChallenge(String identityToken) {
        String issued = nonce;
        String prefix = issued + ":";
        // Any token of the form nonce, colon, user id is accepted, and the user id is taken as
        // given. The real SDK instead has its service check a signed identity token. For example,
        // with nonce "n1", the token "n1:alice" signs in "alice", while "n1:" or "n2:alice" gives
        // an error.
        if (issued == null || identityToken == null || !identityToken.startsWith(prefix)
                || identityToken.length() == prefix.length()) {
            final LayerException error = new LayerException(
                    "Identity token does not answer the last authentication challenge");
            for (final LayerAuthenticationListener listener : authListeners) {
                mainHandler.post(() -> listener.onAuthenticationError(this, error));
            }
            return;
        }
        final String user = identityToken.substring(prefix.length());
        nonce = null;
        userId = user;
        for (final LayerAuthenticationListener listener : authListeners) {
            mainHandler.post(() -> listener.onAuthenticated(this, user));
        }
    }

    public void deauthenticate() {
        userId = null;
        nonce = null;
        for (final LayerAuthenticationListener listener : authListeners) {
            mainHandler.post(() -> listener.onDeauthenticated(this));
        }
    }

    // Conversations

    /**
     * Conversations of the authenticated user, newest activity first; empty when not
     * authenticated.
     */
    public List<Conversation> getConversations() {
        List<Conversation> result = new ArrayList<>();
        String user = userId;
        if (user == null) {
            return result;
        }
        synchronized (LOCK) {
            for (Conversation conversation : CONVERSATIONS) {
                if (conversation.getParticipants().contains(user)) {
                    result.add(conversation);
                }
            }
        }
        return result;
    }

    /**
     * Conversations whose participants are exactly the given users plus the authenticated user.
     */
    public List<Conversation> getConversationsWithParticipants(String... userIds) {
        List<Conversation> result = new ArrayList<>();
        if (userId == null) {
            return result;
        }
        Set<String> wanted = withSelf(Arrays.asList(userIds));
        synchronized (LOCK) {
            for (Conversation conversation : CONVERSATIONS) {
                if (new LinkedHashSet<>(conversation.getParticipants()).equals(wanted)) {
                    result.add(conversation);
                }
            }
        }
        return result;
    }

    public Conversation getConversation(Uri id) {
        synchronized (LOCK) {
            for (Conversation conversation : CONVERSATIONS) {
                if (conversation.getId().equals(id)) {
                    return conversation;
                }
            }
        }
        return null;
    }

    /**
     * The participants are the given users plus the authenticated user. A distinct conversation
     * with exactly those participants is reused when it exists.
     */
    public Conversation newConversation(ConversationOptions options, List<String> participants) {
        Set<String> members = withSelf(participants);
        Conversation conversation = null;
        synchronized (LOCK) {
            if (options == null || options.isDistinct()) {
                for (Conversation existing : CONVERSATIONS) {
                    if (new LinkedHashSet<>(existing.getParticipants()).equals(members)) {
                        return existing;
                    }
                }
            }
            final Uri id = Uri.parse("layer:///conversations/" + UUID.randomUUID());
            List<Message> messages = Collections.synchronizedList(new ArrayList<>());
            conversation = new Conversation(id, new ArrayList<>(members), messages,
                    () -> changed(id));
            CONVERSATIONS.add(0, conversation);
            MESSAGES.put(id, messages);
        }
        notifyListeners();
        return conversation;
    }

    // Messages

    public MessagePart newMessagePart(String text) {
        return new MessagePart("text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The message is not sent until Conversation.send.
     */
    public Message newMessage(MessagePart... parts) {
        return new Message(this, Arrays.asList(parts));
    }

    /**
     * Sent messages of the conversation, oldest first.
     */
    public List<Message> getMessages(Conversation conversation) {
        List<Message> messages;
        synchronized (LOCK) {
            messages = MESSAGES.get(conversation.getId());
        }
        if (messages == null) {
            return new ArrayList<>();
        }
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    // Change events

    public void registerEventListener(LayerChangeEventListener listener) {
        if (!EVENT_LISTENERS.contains(listener)) {
            EVENT_LISTENERS.add(listener);
        }
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        EVENT_LISTENERS.remove(listener);
    }

    // Moves the conversation to the front, since it has the newest activity, and tells listeners.
    private void changed(Uri id) {
        synchronized (LOCK) {
            Conversation conversation = getConversation(id);
            if (conversation != null) {
                CONVERSATIONS.remove(conversation);
                CONVERSATIONS.add(0, conversation);
            }
        }
        notifyListeners();
    }

    private void notifyListeners() {
        final LayerChangeEvent event = new LayerChangeEvent(this);
        for (final LayerChangeEventListener listener : EVENT_LISTENERS) {
            if (listener instanceof LayerChangeEventListener.MainThread) {
                mainHandler.post(() ->
                        ((LayerChangeEventListener.MainThread) listener).onEventMainThread(event));
            }
            if (listener instanceof LayerChangeEventListener.BackgroundThread) {
                BACKGROUND.execute(() ->
                        ((LayerChangeEventListener.BackgroundThread) listener).onEventAsync(event));
            }
        }
    }

    private Set<String> withSelf(List<String> userIds) {
        Set<String> members = new LinkedHashSet<>(userIds);
        if (userId != null) {
            members.add(userId);
        }
        return members;
    }
}
