/*
 * Shows a pull-to-refresh RecyclerView of posts, which can be filtered by category and by user.
 * onCreateView builds the filter from the activity intent and the fragment arguments, creates the
 * app-indexing client, and wires the views to a FeedItemAdapter that receives the item list,
 * filter, swipe layout and client. It then asks the adapter for the newest posts. A swipe, the ask
 * button (through the ask dialog's callback) and a posted question all end in onRefresh, which
 * reloads and scrolls to the top. onResume derives the activity title from the filter.
 */
package com.zaldara.adviceapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.FeedItemAdapter;
import com.zaldara.adviceapp.adapters.items.Category;
import com.zaldara.adviceapp.common.AnalyticsHelper;
import com.zaldara.adviceapp.common.DialogHelper;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.dialogs.AskDialog;
import com.zaldara.adviceapp.models.FeedFilter;
import com.zaldara.adviceapp.models.Post;
import com.zaldara.adviceapp.models.User;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

public class FeedFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AskDialog.OnQuestionPostedListener
{
    /**
     * Key read both from the activity intent and from the fragment arguments. An argument value
     * replaces an intent value.
     */
    public static final String EXTRA_CATEGORY = "category";
    /**
     * Key read only from the fragment arguments.
     */
    public static final String EXTRA_USER = "user";

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * The same list object is handed to the adapter in setupUiElements.
     */
    private ArrayList<Post> items;
    private FeedItemAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton mFab;
    private RecyclerView mRecyclerView;

    private GoogleApiClient googleApiClient;
    private Context context;

    private FeedFilter feedFilter;

    public FeedFragment()
    {
    }

    public static FeedFragment newInstance()
    {
        return new FeedFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        setupFilter();

        items = new ArrayList<>();
        context = getActivity();
        // Before setupUiElements, which hands the client to the adapter.
        initAppIndexing();
        setupUiElements(rootView);

        mAdapter.loadData(FeedItemAdapter.AFTER_LATEST);

        // Posted to the view's queue, so it runs after this method returns and the view is
        // attached. The spinner then mirrors the adapter's isRefreshing flag at that time, after
        // the load started above.
        mSwipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSwipeRefreshLayout.setRefreshing(mAdapter.isRefreshing);
            }
        });

        return rootView;
    }

    /**
     * Precedence example: the intent carries category A and the arguments carry category B, so the
     * filter ends with B. Without either key, category and user stay null and the feed is
     * unfiltered.
     */
    private void setupFilter()
    {
        feedFilter = new FeedFilter();
        Bundle bundle = getArguments();
        if (getActivity().getIntent().hasExtra(EXTRA_CATEGORY))
        {
            feedFilter.category = (Category) getActivity().getIntent().getSerializableExtra(EXTRA_CATEGORY);
        }
        if (bundle != null)
        {
            if (bundle.containsKey(EXTRA_CATEGORY))
            {
                feedFilter.category = (Category) bundle.getSerializable(EXTRA_CATEGORY);
            }
            if (bundle.containsKey(EXTRA_USER))
            {
                feedFilter.user = (User) bundle.getSerializable(EXTRA_USER);
            }
        }
    }


    private void setupUiElements(View rootView)
    {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary,
                R.color.accent,
                R.color.accent_lightest);

        mFab = (FloatingActionButton) rootView.findViewById(R.id.fabAsk);
        mFab.setOnClickListener(this);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FeedItemAdapter(getActivity(), items, feedFilter, mSwipeRefreshLayout, googleApiClient);

        mRecyclerView.setAdapter(mAdapter);
        // Starts with the spinner off. The post in onCreateView later sets it from the adapter's
        // state.
        mSwipeRefreshLayout.setRefreshing(false);
    }




    @Override
    public void onClick(View v)
    {
        // Only the ask button is handled, and clicks from any other view are ignored.
        switch (v.getId())
        {
            case R.id.fabAsk:
                DialogHelper.AskDialog(context, this);
                break;
        }
    }


    @Override
    public void onQuestionPosted()
    {
        // Reuses the pull-to-refresh path, so the feed reloads its newest items after a question
        // is posted.
        onRefresh();
    }


    @Override
    public void onRefresh()
    {
        AnalyticsHelper.trackEvent(getActivity(), AnalyticsHelper.Category.FEED, "refreshFeed");

        mAdapter.loadData(FeedItemAdapter.AFTER_LATEST);
        // Scrolls to the top, where the newest items load.
        mLayoutManager.scrollToPosition(0);
    }




    @Override
    public void onResume()
    {
        super.onResume();
        // Title precedence is user over category over the app name. Example: a filter with
        // category "Health" and user "sam" gives "Questions by sam", or "My Questions" when sam's
        // id matches the stored user's id.
        String title = getString(R.string.app_name);
        if (feedFilter.category != null)
        {
            title = feedFilter.category.categoryName;
        }
        if (feedFilter.user != null)
        {
            title = "Questions by " + feedFilter.user.username;
            if (feedFilter.user.userId == new LocalStorage(getActivity()).getUser().userId)
            {
                title = "My Questions";
            }
        }

        getActivity().setTitle(title);
    }


    @Override
    public void onStop()
    {
        if (googleApiClient != null)
            googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Needs context to be set already, which onCreateView does before calling it.
     */
    private void initAppIndexing()
    {
        googleApiClient = new GoogleApiClient.Builder(context).addApi(AppIndex.API).build();
    }
}
