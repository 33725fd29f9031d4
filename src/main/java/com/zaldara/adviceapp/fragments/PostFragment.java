/*
 * Shows one post fetched by id, with its comment list, lets the user send a text comment, and
 * reports the view to the App Indexing API. onCreateView reads the post id from the arguments and
 * wires the views. loadPost then fetches "posts/<id>", parses it with Gson into postDetail, builds
 * the comment adapter, loads the post image into a blurred view and then a sharp one, and starts
 * indexing. onStart and onStop touch indexing only once postDetail is set. Sending a comment
 * reloads the post through onRefresh, and a successful comment of 100 characters or more opens a
 * share dialog.
 */
package com.zaldara.adviceapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.PostAnswerAdapter;
import com.zaldara.adviceapp.common.AnalyticsHelper;
import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.CallbackInterface;
import com.zaldara.adviceapp.common.Constants;
import com.zaldara.adviceapp.common.DialogHelper;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.dialogs.ShareDialog;
import com.zaldara.adviceapp.models.request.CommentRequest;
import com.zaldara.adviceapp.models.response.AnswerResponse;
import com.zaldara.adviceapp.models.response.PostDetailResponse;
import com.zaldara.adviceapp.widgets.PostDetailView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.apache.http.Header;

public class PostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_FROM_NOTIFICATION_POST = "from_notification";
    public static final String EXTRA_FROM_NOTIFICATION_COMMENT = "from_notification_comment";
    public static final String EXTRA_START_CALL = "start_call";
    private GoogleApiClient googleApiClient;
    private Action viewAction;
    /**
     * These are static, so every instance shares them; only startIndexing assigns them, and until
     * it runs onStop leaves indexing alone.
     */
    private static Uri WEB_URL;
    private static Uri APP_URI;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView rvComments;
    private PostAnswerAdapter adapter;
    private Context context;
    private PostDetailResponse postDetail;
    /**
     * Stays 0 when no arguments bundle is given, and Bundle.getLong also returns 0 when the key is
     * missing, so loadPost would then request "posts/0".
     */
    long postId;
    /**
     * Only one of the two send buttons is visible at a time; the text watcher on etComment swaps
     * them depending on whether the field is empty.
     */
    CircleButton btnSend;
    CircleButton btnSendDisabled;
    private Bundle bundle;
    private RelativeLayout containerSlideToCancel;
    private EditText etComment;
    private ImageView ivDiscardComment;
    private ShimmerTextView tvSlideToCancel;
    private TextView tvAddCommentStatus;
    private Vibrator vibrator;
    private PostDetailView postDetailView;
    private CoordinatorLayout clPostDetails;
    private AppBarLayout mainCollapsing;
    private Bitmap originalImage;
    private ImageView ivPostImageBlurred;
    private ImageView ivBackButton;
    private ImageView ivPostImage;
    boolean startedCallOnce = false;

    public static PostFragment newInstance() {
        return new PostFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreateView and for every network and image callback; onAttach runs before
        // onCreateView, so it is set by the time the view is built.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post, container, false);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        bundle = getArguments();
        if (bundle != null) {
            postId = bundle.getLong(EXTRA_POST_ID);
            // Clears the notification for this post when the screen is opened for it.
            Utilities.dismissNotification(context, postId);
        }


        // Views must exist before loadPost, which turns on the refresh spinner and later fills
        // rvComments; loadPost only starts the request, and googleApiClient, which its success
        // handler uses through startIndexing, is built right after by initAppIndexing.
        setupUiElements(rootView);
        loadPost();
        initAppIndexing();

        return rootView;
    }

    private void setupUiElements(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary,
                R.color.accent,
                R.color.accent_lightest);

        // Created here but attached to rvComments only in loadPost's success handler.
        mLayoutManager = new LinearLayoutManager(getActivity());
        clPostDetails = (CoordinatorLayout) rootView.findViewById(R.id.clPostDetails);
        mainCollapsing = (AppBarLayout) rootView.findViewById(R.id.main_appbar);

        rvComments = (RecyclerView) rootView.findViewById(R.id.rvComments);
        rvComments.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(context).colorResId(R.color.comment_side_bar).sizeResId(R.dimen.divider).build());

        btnSendDisabled = (CircleButton) rootView.findViewById(R.id.btnSendDisabled);
        btnSend = (CircleButton) rootView.findViewById(R.id.btnSend);
        ivPostImage = (ImageView) rootView.findViewById(R.id.ivPostImage);

        ivPostImageBlurred = (ImageView) rootView.findViewById(R.id.ivPostImageBlurred);
        // The blurred copy starts hidden; the app bar offset listener decides which of the two
        // images is shown.
        ivPostImageBlurred.setVisibility(View.GONE);

        ivBackButton = (ImageView) rootView.findViewById(R.id.ivBackButton);
        ivDiscardComment = (ImageView) rootView.findViewById(R.id.ivDiscardComment);
        containerSlideToCancel = (RelativeLayout) rootView.findViewById(R.id.containerSlideToCancel);
        tvSlideToCancel = (ShimmerTextView) rootView.findViewById(R.id.tvSlideToCancel);
        new Shimmer().setDirection(1).start(tvSlideToCancel);
        tvAddCommentStatus = (TextView) rootView.findViewById(R.id.tvAddCommentStatus);

        etComment = (EditText) rootView.findViewById(R.id.etComment);

        btnSend.setOnClickListener(this);
        ivBackButton.setOnClickListener(this);

        //handle when typing /removing comment String
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deleting the last character gives length 0 and shows the disabled button; typing
                // one character shows the real send button.
                if (s.length() == 0) {
                    btnSendDisabled.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                } else {
                    btnSendDisabled.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mainCollapsing.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 with the bar fully expanded and grows more negative as it
                // collapses, so -650 shows the blurred image while -599 still shows the sharp one.
                if (verticalOffset <= -600) //Blurred background once the app bar is scrolled up far enough
                {
                    ivPostImageBlurred.setVisibility(View.VISIBLE);
                    ivPostImage.setVisibility(View.GONE);
                } else {
                    ivPostImageBlurred.setVisibility(View.GONE);
                    ivPostImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void loadPost() {
        // Both the success and failure handlers turn the spinner off again.
        mSwipeRefreshLayout.setRefreshing(true);

        ApiClient.get(context, "posts/" + postId, new MyHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // Replaced on every load, so onStart, onStop and the share dialog all use the
                // latest response.
                postDetail = new Gson().fromJson(responseBody, PostDetailResponse.class);

                //Setup the RecyclerView
                rvComments.setLayoutManager(mLayoutManager);
                rvComments.setHasFixedSize(true);

                adapter = new PostAnswerAdapter(context, postDetail);
                // Clearing first detaches the adapter from the previous load before the new one is
                // attached.
                rvComments.setAdapter(null);
                rvComments.setAdapter(adapter);

                // The first load goes into the blurred view while skipping Picasso's memory cache;
                // only when it succeeds is its bitmap blurred in place and the same URL loaded
                // into the sharp view, so ivPostImage is filled only after the blurred load
                // succeeds.
                Picasso.with(context).load(postDetail.getImageUrl()).placeholder(R.drawable.ic_placeholder_post).
                        memoryPolicy(MemoryPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_STORE).into(ivPostImageBlurred,
                        new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // Reads back the bitmap Picasso just set, which is cast to
                                // BitmapDrawable before it is handed to the blur helper.
                                Bitmap image = ((BitmapDrawable) ivPostImageBlurred.getDrawable()).getBitmap();
                                ivPostImageBlurred.setImageBitmap(Utilities.blurImage(context, image));
                                Picasso.with(context).load(postDetail.getImageUrl()).placeholder(R.drawable.ic_placeholder_post).into
                                        (ivPostImage);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                // Stops the spinner as soon as the data is bound, without waiting for the images.
                mSwipeRefreshLayout.setRefreshing(false);
                // Indexing uses the title and id of the post just parsed.
                startIndexing(postDetail);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Turning the spinner off lets the user pull to retry.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadPost();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Indexing ended in onStop starts again for the post already loaded.
        if (postDetail != null) {
            startIndexing(postDetail);
        }
    }

    @Override
    public void onStop() {
        // Rebuilds the view action from the current post and ends it, then disconnects the client;
        // onStart reconnects it through startIndexing.
        if (postDetail != null && WEB_URL != null && APP_URI != null) {
            String title = postDetail.title;
            viewAction = Action.newAction(Action.TYPE_VIEW, title, WEB_URL, APP_URI);
            // Call the App Indexing API end method.
            AppIndex.AppIndexApi.end(googleApiClient, viewAction);
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend) {
            // The event label is the comment length as a string, for example "42" for a
            // 42-character comment.
            AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapCommentSend", String.valueOf(etComment.getText().toString().length()));

            // The text is kept in a local before the field is cleared, so the failure handler can
            // restore it and the success handler can pass it to the share dialog; clearing the
            // field also brings back the disabled button through the text watcher.
            String comment = etComment.getText().toString();
            etComment.setText("");
            // With postId 17 this gives "posts/17/textcomment".
            String url = String.format("posts/%d/textcomment", postId);

            CommentRequest request = new CommentRequest(comment);
            ApiClient.post(context, url, request,
                    new MyHttpResponseHandler(context) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "TextCommentSent");
                            // Reloads the post so that the new comment appears in the list.
                            onRefresh();

                            // The parsed answer supplies the answerId that the share dialog needs.
                            AnswerResponse response = new Gson().fromJson(responseBody, AnswerResponse.class);
                            showShareDialog(comment, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Restoring the text shows btnSend again, so the Retry callback's
                            // performClick goes back through onClick and sends the same text.
                            etComment.setText(comment);
                            DialogHelper.MessageDialog(context, "Posting message failed", null, "Retry", new CallbackInterface() {
                                @Override
                                public void onComplete(Bundle result) {
                                    btnSend.performClick();
                                }
                            });
                        }
                    });
        }
        else if (v.getId() == R.id.ivBackButton) {
            // Back closes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }

    public void showShareDialog(String comment, AnswerResponse response) {
        // A 99-character comment opens no dialog; a 100-character one does.
        if (comment.length() >= 100) {
            AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "ShowShareDialog");
            ShareDialog dialog = new ShareDialog(context, postDetail, comment, response.answerId);
            // The title feature has to be requested before show is called.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    private void initAppIndexing() {
        // Only builds the client; startIndexing connects it and onStop disconnects it.
        googleApiClient = new GoogleApiClient.Builder(context).addApi(AppIndex.API).build();
    }

    private void startIndexing(PostDetailResponse postDetail) {
        googleApiClient.connect();
        String title = postDetail.title;
        WEB_URL = Constants.WEB_URL;
        // The post id is appended to the path, so post 17 gives a URI ending in "/counsel/17".
        APP_URI = Uri.parse("android-app://com.zaldara.adviceapp/counsel-app/counsel/" + postDetail.postId);
        viewAction = Action.newAction(Action.TYPE_VIEW, title, WEB_URL, APP_URI);
        AppIndex.AppIndexApi.start(googleApiClient, viewAction);
    }

    private void copyBitmap(Bitmap originalImage) {
        Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), originalImage.getConfig());
    }
}
