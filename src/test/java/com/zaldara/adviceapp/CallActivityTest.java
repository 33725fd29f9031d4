/*
 * Robolectric tests of the call screen, built from a Post with is_initiator set to false. They
 * check three things: the asker's name is hidden when the post's anonymity is 1 and shown when it
 * is 0, the question title appears, and Decline finishes the activity.
 */
package com.zaldara.adviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zaldara.adviceapp.models.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    /**
     * Builds the same post every time and changes only anonymity, so the shown name depends on
     * that field alone.
     */
    private CallActivity open(int anonymity) {
        Post post = new Post(4, "How do I start?", 1, 0, "asha", 99, 3);
        post.anonymity = anonymity;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
                .putExtra("call_request", post).putExtra("is_initiator", false);
        return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    }

    private static String text(CallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWhoAsksAndTheQuestionAndDeclineCloses() {
        // Anonymity 1 replaces the username with Anonymous, while 0 shows the post's own username.
        assertEquals("Anonymous", text(open(1), R.id.tvName));
        CallActivity activity = open(0);
        assertEquals("asha", text(activity, R.id.tvName));
        assertEquals("How do I start?", text(activity, R.id.tvTitle));
        activity.findViewById(R.id.btnDecline).performClick();
        assertTrue(activity.isFinishing());
    }
}
