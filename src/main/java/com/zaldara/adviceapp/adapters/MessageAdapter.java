/*
 * Shows chat messages in a RecyclerView, one item_message row each, with the message text and its
 * creation time. Messages whose sender id matches the user stored in LocalStorage align right, and
 * all others align left. Every message uses the same layout and holder. The list is the caller's
 * own, held by reference, so the caller must notify the adapter after changing it.
 */
package com.zaldara.adviceapp.adapters;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.models.response.ChatMessage;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FeedItemAdapter";
    public static final long POSTS_PER_REQUEST = 10;
    public static final long AFTER_LATEST = -1;
    private int lastPosition = -1;
    public boolean isRefreshing = false;
    public boolean isComplete = false;
    /**
     * Public and shared with the caller; changes appear only after a matching notify call.
     */
    public ArrayList<ChatMessage> items;
    Context context;

    private final LocalStorage localStorage;
    private final SwipeRefreshLayout swipeRefreshLayout;

    public MessageAdapter(Context context, ArrayList<ChatMessage> items, SwipeRefreshLayout swipeRefreshLayout) {
        this.context = context;
        this.items = items;
        this.localStorage = new LocalStorage(context);
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Only one view type exists, so viewType is ignored.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(itemLayoutView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ChatMessage message = items.get(position);

        final MessageViewHolder holder = (MessageViewHolder) viewHolder;
        holder.tvMessage.setText(message.message);
        // The creation time is shown exactly as received, with no formatting.
        holder.tvTime.setText(message.messageCreateTime);

        // The stored user is read again for every bound row, and its userId is dereferenced, so
        // binding needs a logged-in user saved in LocalStorage.
        if (localStorage.getUser().userId == message.senderUserId) {
            holder.messageContainer.setGravity(Gravity.RIGHT);
        } else {
            holder.messageContainer.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder caching the text, time and container views for one message row.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView tvMessage;
        public TextView tvTime;
        LinearLayout messageContainer;

        public MessageViewHolder(View view) {
            super(view);
            tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            messageContainer = (LinearLayout) view.findViewById(R.id.messageContainer);
        }
    }
}
