/*
 * Feeds a RecyclerView with posts fetched page by page from the "posts" endpoint, optionally
 * narrowed by the category and creator held in a FeedFilter. loadData builds the query string. Its
 * callback either replaces the shared items list or appends a page to it. A fresh load (after ==
 * AFTER_LATEST) replaces the list and may place a helper card at index 0. onBindViewHolder drives
 * paging: binding a normal post near the end of the list calls loadData with a timestamp taken
 * from the last item's updateTime. The isRefreshing and isComplete flags are shared between
 * binding and the network callbacks. They stop binding from starting a second request while one is
 * pending, or once a short page has arrived.
 */
package com.zaldara.adviceapp.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.Constants;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.FeedFilter;
import com.zaldara.adviceapp.models.Post;
import com.zaldara.adviceapp.widgets.PinnedMessageView;
import com.zaldara.adviceapp.widgets.PostDetailView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class FeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FeedItemAdapter";
    /**
     * A response with fewer posts than this marks the feed as complete, so binding stops asking
     * for further pages.
     */
    public static final long POSTS_PER_REQUEST = 10;
    /**
     * Sentinel value of after meaning a first load: no after parameter is sent, isComplete is
     * reset, and the callback clears the list before adding posts.
     */
    public static final long AFTER_LATEST = -1;
    private static Uri APP_URI;
    private static Uri WEB_URL;
    private int lastPosition = -1;
    /**
     * Binding a normal post at a position greater than getItemCount() - 3 starts the next page;
     * with 20 items, only positions 18 and 19 qualify.
     */
    private final int REFRESH_OFFSET = 3;
    private final LocalStorage localStorage;
    private final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set while a request is in flight and checked in onBindViewHolder, so scrolling does not
     * start overlapping page loads.
     */
    public boolean isRefreshing = false;
    /**
     * Set once a page returns fewer than POSTS_PER_REQUEST posts; only an AFTER_LATEST load clears
     * it again.
     */
    public boolean isComplete = false;
    /**
     * The caller's list, held by reference and changed in place by loadData and by the helper
     * card's dismiss button.
     */
    private ArrayList<Post> items;
    private Action viewAction;
    Context context;
    private FeedFilter feedFilter;
    private GoogleApiClient googleApiClient;

    public FeedItemAdapter(Context context, ArrayList<Post> items, FeedFilter feedFilter, SwipeRefreshLayout swipeRefreshLayout, GoogleApiClient googleApiClient) {
        this.context = context;
        this.items = items;
        this.localStorage = new LocalStorage(context);
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.feedFilter = feedFilter;
        this.googleApiClient = googleApiClient;
    }

    /**
     * The url gains "?" before the first parameter and "&" before later ones; for example,
     * category 4 with after 1500 gives posts?categoryId=4&after=1500, while no filter with
     * AFTER_LATEST gives just posts.
     */
    public void loadData(final long after) {
        isRefreshing = true;
        String url = "posts";

        String paramSeparator = "?";
        if (feedFilter.category != null) {
            url += paramSeparator + "categoryId=" + feedFilter.category.categoryId;
            paramSeparator = "&";
        }
        if (feedFilter.user != null) {
            url += paramSeparator + "creatorUserId=" + feedFilter.user.userId;
            paramSeparator = "&";
        }
        if (after != AFTER_LATEST) { //Add after only if its not initial load
            url += paramSeparator + "after=" + after;
        }
        else {
            isComplete = false;
        }

        ApiClient.get(context, url, new MyHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Gson parses the body as a JSON array of Post; the page size is measured before
                // merging so that the range notification below can use it.
                Post[] posts = new Gson().fromJson(responseString, Post[].class);
                List<Post> newPosts = Arrays.asList(posts);

                int loadedPostCount = newPosts.size();
                //Check if reached end of items
                if(loadedPostCount < POSTS_PER_REQUEST) {
                    // A short page, including an empty one, ends paging until the next
                    // AFTER_LATEST load.
                    isComplete = true;
                    Log.d(TAG, "Reached end of posts since only " + loadedPostCount + " were retrieved");
                }

                //Check if need to show Helper Card
                if(after == AFTER_LATEST) {
                    //Clear old posts
                    items.clear();
                    // The old items were cleared just above, so when the stored flag says the
                    // helper card is still visible it goes in at index 0, ahead of the new posts.
                    if(localStorage.isHelperCardVisible()) {
                        items.add(new Post(Enums.PostType.HELPER_MESSAGE));
                    }
                }

                // The size taken before appending is the start of the inserted range; for example,
                // 10 existing items plus a page of 7 notifies positions 10 to 16.
                int itemCount = items.size();
                items.addAll(newPosts);
                // Stopping the spinner and clearing isRefreshing lets the next bind near the end
                // trigger another page.
                swipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
                if(after != AFTER_LATEST) {
                    notifyItemRangeInserted(itemCount,loadedPostCount);
                }
                else {
                    // A fresh load replaced the whole list, so a full change notification is used
                    // instead of a range.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The base handler's failure handling runs first; then the spinner and flag are
                // reset so that a later scroll or pull can retry, since isComplete is left as it
                // was.
                super.onFailure(statusCode, headers, responseBody, error);
                swipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
        });
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type values come from getItemViewType: helper and pinned cards get their own
        // layouts, and every other value inflates the normal post layout.
        if (viewType == Enums.PostType.HELPER_MESSAGE.getValue()) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_ask_question, parent, false);
            viewHolder = new HelperCardViewHolder(itemLayoutView);
        }
        else if (viewType == Enums.PostType.PINNED_MESSAGE.getValue()) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_pinned_message, parent, false);
            viewHolder = new PinnedMessageCardViewHolder(itemLayoutView);
        } else {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed, parent, false);
            viewHolder = new QuestionViewHolder(itemLayoutView);
        }


        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to NORMAL; any post type other than helper or pinned maps to NORMAL.
        int val = Enums.PostType.NORMAL.getValue();
        if(items.size() > 0 && items.get(position).postType == Enums.PostType.HELPER_MESSAGE) {
            val = Enums.PostType.HELPER_MESSAGE.getValue();
        } else if(items.size() > 0 && items.get(position).postType == Enums.PostType.PINNED_MESSAGE) {
            val = Enums.PostType.PINNED_MESSAGE.getValue();
        }
        return val;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The casts below rely on onCreateViewHolder having built each holder from the same post
        // type that getItemViewType reported for this position.
        final Post item = items.get(position);

        if (item.postType == Enums.PostType.HELPER_MESSAGE) {
            HelperCardViewHolder helperCardViewHolder = (HelperCardViewHolder) viewHolder;
            helperCardViewHolder.btnGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persists the dismissal so later fresh loads skip the card, then removes
                    // index 0, where loadData always places the helper card.
                    localStorage.dismissHelperCard();
                    items.remove(0);
                    notifyItemRemoved(0);
                }
            });
        } else if(item.postType == Enums.PostType.PINNED_MESSAGE) {
            PinnedMessageCardViewHolder holder = (PinnedMessageCardViewHolder) viewHolder;
            holder.pinnedMessageView.setValue(context, item);
        } else {
            final QuestionViewHolder holder = (QuestionViewHolder) viewHolder;
            holder.postDetailView.setValue(context, item);

            // if we need to refresh
            if (!isComplete && !isRefreshing && position > getItemCount() - REFRESH_OFFSET) {
                // Reached only for normal posts when no request is pending, the feed is not
                // complete, and the position lies within the last two items;
                // Utilities.getAfterTimestamp turns the last item's updateTime into the after
                // value for the next page.
                String lastUpdateTime = items.get(getItemCount() - 1).updateTime;
                long oldestTime = Utilities.getAfterTimestamp(lastUpdateTime);
                loadData(oldestTime);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the post id under Constants.ID_INDEXED through a fresh LocalStorage instance.
     */
    private void updateIndexLocation(long postId) {
        LocalStorage localStorage = new LocalStorage(context);
        localStorage.save(Constants.ID_INDEXED, postId);
    }

    /**
     * The client is connected and the view action is started and ended back to back; the post id
     * is saved as the index location whether or not that branch runs.
     */
    private void indexContent(Post post) {
        // Actions in the index.
        if(checkIfContentShouldBeIndexed(post)) {
            googleApiClient.connect();

            APP_URI = Uri.parse("android-app://com.zaldara.adviceapp/counsel-app/counsel/" + post.postId);
            WEB_URL = Uri.parse("http://feed-app.example/");

            String title = post.title;

            viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    title,
                    WEB_URL,
                    APP_URI
            );

            // Call the App Indexing API start method to record this action.
            AppIndex.AppIndexApi.start(googleApiClient, viewAction);

            // Call the App Indexing API end method to finish logging the user's action.
            AppIndex.AppIndexApi.end(googleApiClient, viewAction);
        }
        //Save location index
        updateIndexLocation(post.postId);

    }

    private boolean checkIfContentShouldBeIndexed(Post post) {
        saveIndexedContent(post.title);
        return false;
    }

    private void saveIndexedContent(String title) {
        LocalStorage localStorage = new LocalStorage(context);
    }

    /**
     * Holder for normal posts; all binding goes through PostDetailView.setValue.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        public PostDetailView postDetailView;
        LinearLayout itemContainer;

        public QuestionViewHolder(View view) {
            super(view);
            postDetailView = (PostDetailView) view.findViewById(R.id.postDetailView);
            itemContainer = (LinearLayout) view.findViewById(R.id.itemContainer);
        }
    }

    public static class PinnedMessageCardViewHolder extends RecyclerView.ViewHolder {
        public PinnedMessageView pinnedMessageView;

        public PinnedMessageCardViewHolder(View view) {
            super(view);
            pinnedMessageView = (PinnedMessageView) view.findViewById(R.id.pinnedMessageView);
        }
    }

    /**
     * Holder for the helper card; the click listener on btnGotIt is set again on every bind.
     */
    public static class HelperCardViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout btnGotIt;
        public LinearLayout itemContainer;

        public HelperCardViewHolder(View view) {
            super(view);
            btnGotIt = (LinearLayout) view.findViewById(R.id.btnGotIt);
            itemContainer = (LinearLayout) view.findViewById(R.id.itemContainer);
        }
    }
}
