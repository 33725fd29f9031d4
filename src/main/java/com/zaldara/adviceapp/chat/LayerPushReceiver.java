package com.zaldara.adviceapp.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaldara.adviceapp.chat.Fragments.ChatBubble;

/**
 * Shows the chat bubble for a chat push: the conversation id and the message come as extras. The
 * shared bubble is reused, since a new ChatBubble would put a second bubble on the screen.
 */
public class LayerPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String conversationId = intent.getStringExtra("layer-conversation-id");
        String message = intent.getStringExtra("layer-push-message");
        ChatBubble chatBubble = ChatBubble.getInstance();
        if (chatBubble == null) {
            chatBubble = new ChatBubble(context);
        }
        chatBubble.createChatBubble(1, Uri.parse(conversationId), message);
    }
}
