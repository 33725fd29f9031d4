/*
 * Opens PostActivity for a post id as a given user against TestBackend and checks the post screen.
 * Row 0 is the post and later rows are its answers. Option, confirm, share and retry dialogs are
 * read through ShadowDialog.getLatestDialog. Changes are checked in the views and also on the
 * server, by reading posts/1 back with post1 and detail. The tall h2000dp configuration lets every
 * row and the comment bar fit without scrolling, which findViewHolderForAdapterPosition and
 * getGlobalVisibleRect need.
 */
package com.zaldara.adviceapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.google.gson.Gson;
import com.zaldara.adviceapp.PostActivity;
import com.zaldara.adviceapp.ProfileActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.TestBackend;
import com.zaldara.adviceapp.common.Constants;
import com.zaldara.adviceapp.dialogs.ShareDialog;
import com.zaldara.adviceapp.models.response.PostDetailResponse;
import com.zaldara.adviceapp.widgets.AnswerDetailView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PostFragmentTest {
    private ActivityController<PostActivity> controller;
    private PostActivity activity;
    private RecyclerView rvComments;
    /**
     * Reassigned on every sign-in, because post1 sends this token.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private void open(String user, String password, long postId) throws Exception {
        token = TestBackend.signIn(user, password).clientToken;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtra("post_id", postId);
        // The session is stored by signIn before the activity is built, since the screen loads the
        // post with it.
        controller = Robolectric.buildActivity(PostActivity.class, intent).setup();
        activity = controller.get();
        rvComments = (RecyclerView) activity.findViewById(R.id.rvComments);
        // The post arrives asynchronously, so nothing is read until the first row exists.
        TestBackend.waitFor(() -> rvComments.getChildCount() > 0);
    }

    private View row(int position) {
        // Returns null for a position not laid out, which the tall screen prevents for these small
        // posts.
        return rvComments.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String post1() {
        try {
            return TestBackend.request("GET", "posts/1", token, null);
        } catch (Exception e) {
            // The checked exception is wrapped so post1 can be called inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    private PostDetailResponse detail() {
        return new Gson().fromJson(post1(), PostDetailResponse.class);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsThePostAndItsTextVoiceAndCallAnswers() throws Exception {
        open("asha", "asha123", 1);
        assertEquals("How do I ask my manager for a raise without sounding ungrateful?", text(row(0), R.id.tvTitle));
        assertTrue(text(row(1), R.id.tvComment).startsWith("Write down what you have delivered"));
        // Rows 2 and 3 are a voice answer and a call answer, each with its length shown as minutes
        // and seconds.
        assertEquals("0:12", text(row(2).findViewById(R.id.playerView), R.id.tvAnswerDuration));
        assertEquals("1:35", text(row(3).findViewById(R.id.callView), R.id.tvAnswerDuration));
        // The post's indexing ends when the screen stops and starts again when it comes back.
        controller.stop();
        assertTrue(lastIndexing().startsWith("end "));
        controller.start();
        assertTrue(lastIndexing().startsWith("start "));
    }

    private static String lastIndexing() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppIndex");
        // Reads the newest "AppIndex" log line, where the screen records its indexing start and
        // end.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void voiceAnswerPlaysAndItsButtonStopsIt() throws Exception {
        open("ben", "ben12345", 1);
        // Registers a 12000 ms clip with no preparation delay for the recording URL, so
        // ShadowMediaPlayer can play it; 12000 ms shows as 0:12.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.BASE_URL + "answers/2/recording"),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        AnswerDetailView answer = (AnswerDetailView) row(2).findViewById(R.id.answerDetailView);
        CircleButton btnPlay = (CircleButton) answer.findViewById(R.id.btnPlay);
        btnPlay.performClick();
        // Advancing the looper clock 3.5 s moves playback on; the counter shows whole seconds, so
        // 0:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("0:03", text(answer, R.id.tvAnswerDuration));
        assertTrue(answer.commentPlayer.isStopPressed(btnPlay));
        // A second tap stops playback and resets the label to the full 0:12.
        btnPlay.performClick();
        assertFalse(answer.commentPlayer.isStopPressed(btnPlay));
        assertEquals("0:12", text(answer, R.id.tvAnswerDuration));
    }

    @Test
    public void upvotesThePostAndAnAnswer() throws Exception {
        open("asha", "asha123", 1);
        row(0).findViewById(R.id.llUpvote).performClick();
        row(2).findViewById(R.id.llUpvote).performClick();
        TestBackend.waitFor(() -> text(row(0), R.id.tvUpvote).equals("3") && text(row(2), R.id.tvUpvote).equals("1"));
        // Answer index 1 is row 2, because row 0 is the post and row 1 answer index 0.
        assertTrue(detail().isUpvoted && detail().answers.get(1).isUpvoted);
    }

    private void chooseOption(View row, int position) {
        row.findViewById(R.id.ivUpdatePostView).performClick();
        // Option 0 of the list dialog edits and option 1 deletes.
        shadowOf((ListView) dialog().findViewById(R.id.lvDialogOption)).performItemClick(position);
    }

    /**
     * Edits the row's item to "Edited text" and waits for it on the stand-in and in the row's text
     * view, then deletes it.
     */
    private void editAndDelete(View row, int textId) throws Exception {
        chooseOption(row, 0);
        ((TextView) dialog().findViewById(R.id.etComment)).setText("Edited text");
        dialog().findViewById(R.id.btnEdit).performClick();
        // The test waits on the server first and then on the row, since the row may update only
        // after the reply.
        TestBackend.waitFor(() -> post1().contains("Edited text"));
        TestBackend.waitFor(() -> text(row, textId).equals("Edited text"));
        chooseOption(row, 1);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> !post1().contains("Edited text"));
    }

    @Test
    public void editsAndDeletesTheOwnPost() throws Exception {
        open("asha", "asha123", 1);
        // The post's author gets no options on an answer written by someone else.
        assertEquals(View.GONE, row(1).findViewById(R.id.ivUpdatePostView).getVisibility());
        editAndDelete(row(0), R.id.tvTitle);
        // Once deleted, reading posts/1 back returns the server's not-found text.
        assertTrue(post1().contains("No post with id 1"));
    }

    @Test
    public void editsAndDeletesTheOwnAnswer() throws Exception {
        open("ben", "ben12345", 1);
        // The answer's author gets no options on the post itself.
        assertEquals(View.GONE, row(0).findViewById(R.id.ivUpdatePostView).getVisibility());
        editAndDelete(row(1), R.id.tvComment);
        // Deleting the own answer leaves the post with two answers.
        assertEquals(2, detail().answers.size());
    }

    private void send(String comment) {
        // The comment bar is on the screen, under the expanded header, without a scroll.
        assertTrue(activity.findViewById(R.id.etComment).getGlobalVisibleRect(new Rect()));
        ((TextView) activity.findViewById(R.id.etComment)).setText(comment);
        activity.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void commentReloadsTheListAndOnlyALongOneOffersSharing() throws Exception {
        open("asha", "asha123", 1);
        // A 99-character comment reloads the list to five rows with the new comment last, and no
        // share dialog opens.
        send("a".repeat(99));
        TestBackend.waitFor(() -> rvComments.getAdapter().getItemCount() == 5);
        assertEquals("a".repeat(99), text(row(4), R.id.tvComment));
        assertEquals("asha", text(row(4), R.id.tvUsername));
        assertNull(dialog());

        // At 100 characters the share dialog opens, showing the link the server returned for the
        // new comment.
        send("b".repeat(100));
        TestBackend.waitFor(() -> dialog() instanceof ShareDialog);
        assertEquals("http://share.example/10", text(dialog().getWindow().getDecorView(), R.id.etShareURL));
        // Each share button starts an intent; the first carries the share link URL-encoded as its
        // u parameter.
        dialog().findViewById(R.id.ivFacebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fshare.example%2F10", facebook.getDataString());
        dialog().findViewById(R.id.ivTwitter).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?"));
        dialog().findViewById(R.id.ivWhatsApp).performClick();
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
    }

    @Test
    public void failedSendRestoresTheTextAndRetrySendsAgain() throws Exception {
        open("asha", "asha123", 1);
        // Restarting the backend invalidates the stored token, so the next send fails and shows a
        // dialog.
        TestBackend.stop();
        TestBackend.start(); // a fresh stand-in: the stored session is no longer valid
        send("Thanks, that helps");
        TestBackend.waitFor(() -> dialog() != null);
        // After the failure, the typed comment is put back in the input box.
        assertEquals("Thanks, that helps", text(activity.findViewById(android.R.id.content), R.id.etComment));
        token = TestBackend.signIn("asha", "asha123").clientToken;
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> post1().contains("Thanks, that helps"));
    }

    @Test
    public void anonymousPostsCreatorAnswersAsAnonymousWithoutProfileLink() throws Exception {
        token = TestBackend.signIn("asha", "asha123").clientToken;
        // The post's creator answers post 4 through the API before the screen opens. That answer
        // must show as Anonymous with no profile links, while the other answerer's row still opens
        // ProfileActivity.
        TestBackend.request("POST", "posts/4/textcomment", token, "{\"comment\":\"Thank you all\"}");
        open("asha", "asha123", 4);
        assertEquals("ben", text(row(1), R.id.tvUsername));
        row(1).findViewById(R.id.containerResolverDetails).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Anonymous", text(row(2), R.id.tvUsername));
        assertFalse(row(2).findViewById(R.id.containerResolverDetails).hasOnClickListeners());
        assertFalse(row(2).findViewById(R.id.ivUserThumb).hasOnClickListeners());
    }
}
