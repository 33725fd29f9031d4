/*
 * Runs FeedActivity against TestBackend with a signed-in user and waits for the first page of 11
 * items. The RecyclerView is measured and laid out by hand so its rows bind. Position 0 is the
 * helper card and 1 the pinned card. Binding rows near the end loads the next page, which tests
 * wait for through the adapter's item count and its isRefreshing and isComplete flags. Actions
 * that reach the server are checked after waitFor, since responses arrive asynchronously.
 */
package com.zaldara.adviceapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zaldara.adviceapp.FeedActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.TestBackend;
import com.zaldara.adviceapp.adapters.FeedItemAdapter;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.dialogs.AskDialog;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.widgets.PinnedMessageView;
import com.zaldara.adviceapp.widgets.PostDetailView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    private FeedActivity activity;
    private String token;
    private RecyclerView recyclerView;
    private FeedItemAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The token is kept for direct backend requests, such as deleting a post behind the
        // screen's back.
        token = TestBackend.signIn("asha", "asha123").clientToken;
        activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        adapter = (FeedItemAdapter) recyclerView.getAdapter();
        // Loading is asynchronous, so every test starts only once the adapter holds the 11 items
        // of the first page.
        TestBackend.waitFor(() -> adapter.getItemCount() == 11);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Lays the list out, which binds the rows in view. */
    private void layout() {
        // The fixed 480 by 800 size gives the list a real viewport, and the layout call binds the
        // rows that fall inside it.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
    }

    private View row(int position) {
        // scrollToPosition only records the target; the layout pass applies it, so the holder
        // exists when it is looked up.
        recyclerView.scrollToPosition(position);
        layout();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private PostDetailView post(int position) {
        return (PostDetailView) row(position).findViewById(R.id.postDetailView);
    }

    @Test
    public void showsTenPostsWithHelperAndPinnedCardsAndLoadsTheRestOnce() throws Exception {
        assertEquals(Enums.PostType.HELPER_MESSAGE.getValue(), adapter.getItemViewType(0));
        PinnedMessageView pinned = (PinnedMessageView) row(1).findViewById(R.id.pinnedMessageView);
        assertTrue(pinned.tvTitle.getText().toString().startsWith("Welcome!"));
        assertEquals("Any tips for sticking with a morning workout routine?", post(10).tvTitle.getText().toString());
        // Binding row 10 during post(10) triggers the next page, which takes the count from 11 to
        // 15.
        TestBackend.waitFor(() -> adapter.getItemCount() == 15);
        assertTrue(post(14).tvTitle.getText().toString().startsWith("How do I ask my manager"));
        TestBackend.waitFor(() -> !adapter.isRefreshing);
        // Once loading ends, isComplete is set and the count stays at 15, so the last page is
        // fetched only once.
        assertTrue(adapter.isComplete);
        assertEquals(15, adapter.getItemCount());
    }

    @Test
    public void gotItRemovesTheHelperCardForGood() throws Exception {
        row(0).findViewById(R.id.btnGotIt).performClick();
        // The card leaves the adapter at once, taking the count from 11 to 10, and the choice is
        // stored in LocalStorage.
        assertEquals(10, adapter.getItemCount());
        assertFalse(new LocalStorage(activity).isHelperCardVisible());
        // Scrolling to row 8 binds the end of the shortened list and loads the next page, which
        // brings the count to 14.
        row(8);
        TestBackend.waitFor(() -> adapter.getItemCount() == 14);
        ((FeedFragment) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        TestBackend.waitFor(() -> adapter.getItemCount() == 10);
        assertEquals(Enums.PostType.PINNED_MESSAGE.getValue(), adapter.getItemViewType(0));
        layout();
        assertEquals(0, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void askRefusesShortTitlesAndPostsLongerOnes() throws Exception {
        activity.findViewById(R.id.fabAsk).performClick();
        AskDialog dialog = (AskDialog) ShadowDialog.getLatestDialog();
        EditText question = (EditText) dialog.findViewById(R.id.etQuestion);
        question.setText("Too short");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // A too-short title only sets an error on the field and leaves the dialog open.
        assertEquals("Question is too short", question.getError().toString());
        assertTrue(dialog.isShowing());
        question.setText("How do I keep plants alive?");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The test waits both for the dialog to close and for the feed reload to finish before it
        // reads row 1.
        TestBackend.waitFor(() -> !dialog.isShowing() && !adapter.isRefreshing);
        assertEquals("How do I keep plants alive?", post(1).tvTitle.getText().toString());
        // The own question offers its edit and delete options; others' don't.
        assertEquals(View.VISIBLE, post(1).ivUpdatePostView.getVisibility());
        assertEquals(View.GONE, post(3).ivUpdatePostView.getVisibility());
    }

    @Test
    public void upvoteFlipsAtOnceAndCountsWhenTheServerAnswers() throws Exception {
        PostDetailView view = post(2);
        assertEquals("2 upvotes", view.tvSummary.getText().toString());
        view.btnUpvote.performClick();
        // The button changes on the click itself, before the server answers, and the count changes
        // only when the reply arrives.
        assertEquals("Upvoted", view.btnUpvote.getText().toString());
        TestBackend.waitFor(() -> view.tvSummary.getText().toString().equals("3 upvotes"));
        assertEquals("Upvoted", view.btnUpvote.getText().toString());
    }

    @Test
    public void failedUpvoteTurnsTheButtonBack() throws Exception {
        PostDetailView view = post(3);
        // Deleting post 12 on the server makes the next upvote fail, so the optimistic "Upvoted"
        // must revert once the failure toast shows.
        TestBackend.request("DELETE", "posts/12", token, null);
        view.btnUpvote.performClick();
        assertEquals("Upvoted", view.btnUpvote.getText().toString());
        TestBackend.waitFor(() -> "Oops. could not upvote".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Upvote", view.btnUpvote.getText().toString());
    }
}
