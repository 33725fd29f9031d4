// Stand-in for the Atlas UI kit of the Layer chat SDK, which no registry serves; the SDK keeps
// conversations and messages in memory in this process.
package com.layer.atlas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of the authenticated user's conversations, one two-line row each: the title, then the
 * text of the last message. Register it with client.registerEventListener to keep it current.
 */
public class AtlasConversationsList extends FrameLayout
        implements LayerChangeEventListener.MainThread {

    public interface ConversationClickListener {
        void onItemClick(Conversation conversation);
    }

    private final ListView listView;
    private final ConversationAdapter adapter;
    private LayerClient client;
    private Atlas.ParticipantProvider provider;
    private ConversationClickListener clickListener;

    public AtlasConversationsList(Context context) {
        this(context, null);
    }

    public AtlasConversationsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ConversationAdapter(context);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (clickListener != null) {
                clickListener.onItemClick(adapter.getItem(position));
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(LayerClient client, Atlas.ParticipantProvider provider) {
        this.client = client;
        this.provider = provider;
        reload();
    }

    public void setClickListener(ConversationClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onEventMainThread(LayerChangeEvent event) {
        reload();
    }

    private void reload() {
        adapter.clear();
        if (client != null) {
            adapter.addAll(client.getConversations());
        }
        adapter.notifyDataSetChanged();
    }

    private String titleOf(Conversation conversation) {
        Object title = conversation.getMetadata().get("title");
        if (title != null) {
            return title.toString();
        }
        List<String> names = new ArrayList<>();
        for (String userId : conversation.getParticipants()) {
            if (userId.equals(client.getAuthenticatedUserId())) {
                continue;
            }
            Atlas.Participant participant = provider == null ? null : provider.getParticipant(userId);
            names.add(participant == null ? userId : participant.getFirstName());
        }
        return String.join(", ", names);
    }

    private static String textOf(Message message) {
        if (message == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (MessagePart part : message.getMessageParts()) {
            if ("text/plain".equals(part.getMimeType())) {
                text.append(new String(part.getData(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    private class ConversationAdapter extends ArrayAdapter<Conversation> {

        ConversationAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Conversation conversation = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(titleOf(conversation));
            ((TextView) row.findViewById(android.R.id.text2))
                    .setText(textOf(conversation.getLastMessage()));
            return row;
        }
    }
}
