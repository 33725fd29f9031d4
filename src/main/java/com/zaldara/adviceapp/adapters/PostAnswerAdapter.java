/*
 * Shows one post followed by its answers in a RecyclerView. The constructor flattens a
 * PostDetailResponse into a FeedItem list, with the post at index 0 and the answers after it in
 * response order, each tagged with its FeedItemType. It also copies the post's creator id,
 * anonymity, title and id into fields. Those copied values are passed to every answer row on bind,
 * while the post row binds only the Post itself. View types come from each item's tag, so
 * onCreateViewHolder and onBindViewHolder must agree on the POST/ANSWER split.
 */
package com.zaldara.adviceapp.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.models.Answer;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.FeedItem;
import com.zaldara.adviceapp.models.Post;
import com.zaldara.adviceapp.models.response.PostDetailResponse;
import com.zaldara.adviceapp.widgets.AnswerDetailView;
import com.zaldara.adviceapp.widgets.InnerPostDetailView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class PostAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int lastPosition = -1;
    private final int REFRESH_OFFSET = 3;
    private final LocalStorage localStorage;
    public boolean isRefreshing = false;
    public boolean isComplete = false;
    private ArrayList<FeedItem> feedItems;
    private GoogleApiClient googleApiClient;
    private static Uri APP_URI;
    private static Uri WEB_URL;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Action viewAction;
    /**
     * Copied from the response in the constructor and handed to every AnswerDetailView along with
     * its answer.
     */
    long creatorUserId;
    int anonymity;
    String title;
    long postId;

    Context context;

    public PostAnswerAdapter(Context context, PostDetailResponse postDetailResponse) {
        this.context = context;
        // createFeedItem sets feedItemType on the Post returned by getPost and on each answer of
        // the response before adding them to the list.
        this.feedItems = createFeedItem(postDetailResponse);
        this.creatorUserId = postDetailResponse.creatorUserId;
        this.anonymity = postDetailResponse.anonymity;
        this.title = postDetailResponse.title;
        this.postId = postDetailResponse.postId;
        this.localStorage = new LocalStorage(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // POST gets the inner post layout; every other value, which getItemViewType only ever
        // reports as ANSWER, gets the answer layout.
        if (viewType == Enums.FeedItemType.POST.getValue()) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_inner_feed, parent, false);
            viewHolder = new InnerPostViewHolder(itemLayoutView);
        } else {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_answer, parent, false);
            viewHolder = new AnswerViewHolder(itemLayoutView);
        }


        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything not tagged POST is reported as ANSWER, matching the else branch in
        // onCreateViewHolder.
        return feedItems.get(position).feedItemType == Enums.FeedItemType.POST ? Enums.FeedItemType.POST.getValue() : Enums.FeedItemType.ANSWER.getValue();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final FeedItem item = feedItems.get(position);

        // The casts to Post and Answer depend on createFeedItem having set feedItemType to match
        // each object's class; an item with neither type is left unbound.
        if (item.feedItemType == Enums.FeedItemType.POST) {
            final InnerPostViewHolder postViewHolder = (InnerPostViewHolder) viewHolder;
            postViewHolder.innerPostDetailView.setValue(context, (Post) item);
        } else if (item.feedItemType == Enums.FeedItemType.ANSWER) {
            final  AnswerViewHolder answerViewHolder = (AnswerViewHolder) viewHolder;
            // Answer rows also receive the post's title, anonymity, creator id and post id, so
            // each answer view has the context of the post it belongs to.
            answerViewHolder.answerDetailView.setValue(context, (Answer) item, title, anonymity, creatorUserId, postId);
        }
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    private class InnerPostViewHolder extends RecyclerView.ViewHolder {
        public InnerPostDetailView innerPostDetailView;
        public LinearLayout itemContainer;


        public InnerPostViewHolder(View view) {
            super(view);
            innerPostDetailView = (InnerPostDetailView) view.findViewById(R.id.innerPostDetailView);
            itemContainer = (LinearLayout) view.findViewById(R.id.itemContainer);
        }
    }

    private class AnswerViewHolder extends RecyclerView.ViewHolder {
        public AnswerDetailView answerDetailView;
        public LinearLayout itemContainer;

        public AnswerViewHolder(View view) {
            super(view);
            answerDetailView = (AnswerDetailView) view.findViewById(R.id.answerDetailView);
            itemContainer = (LinearLayout) view.findViewById(R.id.itemContainer);
        }
    }

    /**
     * For example, a response with 3 answers yields 4 items, with the post at 0 and the answers at
     * 1 to 3; with no answers the list holds only the post.
     */
    private ArrayList<FeedItem> createFeedItem(PostDetailResponse postDetailResponse) {
        ArrayList<FeedItem> mapItems = new ArrayList<>();

        Post post = postDetailResponse.getPost();
        post.feedItemType = Enums.FeedItemType.POST;
        mapItems.add(post);  //Add post as first feed item along with all other items

        // answers must be non-null, since the for-each loop dereferences it.
        for(Answer answer : postDetailResponse.answers) {
            answer.feedItemType = Enums.FeedItemType.ANSWER;
            mapItems.add(answer);
        }
        return mapItems;
    }
}
