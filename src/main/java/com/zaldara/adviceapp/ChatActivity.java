/*
 * Lists and sends the messages of one conversation. The conversation is handed over through the
 * static chatObjectsListener, which must be set before this activity starts. The activity
 * registers for chat change events in onResume and unregisters in onPause. Each event, like each
 * resume, runs reload, which rebuilds the whole list from LayerClientHelper.layerClient. The send
 * button only calls conversation.send; nothing adds the new message locally. It shows up when
 * reload next runs.
 */
package com.zaldara.adviceapp;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.zaldara.adviceapp.adapters.MessageAdapter;
import com.zaldara.adviceapp.chat.ChatObjectsListener;
import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.models.response.ChatMessage;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the messages of the conversation that chatObjectsListener gives, titled with its "title"
 * metadata, and sends new ones. The list reloads on every change while the screen is resumed.
 */
public class ChatActivity extends AppCompatActivity implements LayerChangeEventListener.MainThread {
    /**
     * Static hand-off, read once in onCreate with no null check. A caller must assign it before
     * starting the activity, as HomeActivity does for a conversation id.
     */
    public static ChatObjectsListener chatObjectsListener;
    /**
     * The same list object is given to the adapter. For that reason reload clears and refills it
     * instead of assigning a new list.
     */
    private final ArrayList<ChatMessage> messages = new ArrayList<>();
    private Conversation conversation;
    private MessageAdapter adapter;
    private RecyclerView rvMessages;
    private EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        conversation = chatObjectsListener.getConversation();
        setTitle((String) conversation.getMetadata().get("title"));

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off; the layout is only passed on to the adapter.
        swipeRefreshLayout.setEnabled(false);
        rvMessages = (RecyclerView) findViewById(R.id.rvMessages);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(this, messages, swipeRefreshLayout);
        rvMessages.setAdapter(adapter);

        etMessage = (EditText) findViewById(R.id.etMessage);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etMessage.getText().toString().trim();
                // Text is trimmed first, so input made only of whitespace is not sent. The field
                // is cleared only after a send.
                if (text.length() > 0) {
                    conversation.send(LayerClientHelper.layerClient.newMessage(
                            LayerClientHelper.layerClient.newMessagePart(text)));
                    etMessage.setText("");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits events to the resumed screen. The
        // reload right after picks up messages that arrived while the screen was paused.
        LayerClientHelper.layerClient.registerEventListener(this);
        reload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LayerClientHelper.layerClient.unregisterEventListener(this);
    }

    @Override
    public void onEventMainThread(LayerChangeEvent event) {
        reload();
    }

    private void reload() {
        // Day of month, short month name, then 24-hour time, in the device locale.
        SimpleDateFormat format = new SimpleDateFormat("d MMM, HH:mm", Locale.getDefault());
        messages.clear();
        for (Message message : LayerClientHelper.layerClient.getMessages(conversation)) {
            StringBuilder text = new StringBuilder();
            for (MessagePart part : message.getMessageParts()) {
                // Each part's bytes are decoded as UTF-8 and joined in order. Parts "Hi " and
                // "there" become "Hi there".
                text.append(new String(part.getData(), Charset.forName("UTF-8")));
            }
            // Sender ids must be numeric strings; Long.parseLong throws for any other form.
            ChatMessage chatMessage = new ChatMessage(text.toString(), 0, Long.parseLong(message.getSenderId()));
            chatMessage.messageCreateTime = format.format(message.getSentAt());
            messages.add(chatMessage);
        }
        adapter.notifyDataSetChanged();
        // Jumps to the newest message, which is the last one added.
        rvMessages.scrollToPosition(messages.size() - 1);
    }
}
