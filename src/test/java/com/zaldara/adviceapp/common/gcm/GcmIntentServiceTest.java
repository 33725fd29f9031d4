/*
 * Drives GcmIntentService along the path of a real delivery. push broadcasts the RECEIVE intent,
 * idles so the receiver starts the service, runs that service's handleIntent by hand, then idles
 * again. Each message is JSON with a "type" and a "data" object. Tests check the toast, the
 * started activity or the notification each type leads to, with or without a signed-in user. open
 * clears old notifications first, so the one it reads belongs to the push it just sent.
 */
package com.zaldara.adviceapp.common.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zaldara.adviceapp.CallActivity;
import com.zaldara.adviceapp.ChatActivity;
import com.zaldara.adviceapp.HomeActivity;
import com.zaldara.adviceapp.MyApp;
import com.zaldara.adviceapp.PostActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.StartActivity;
import com.zaldara.adviceapp.TestBackend;
import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.models.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    /**
     * Used by several message types; its postId 4 is the id the opened screens must receive.
     */
    private static final String POST = "{\"postId\":4,\"title\":\"How do I start?\",\"creatorName\":\"asha\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Delivers the push as GCM does, then runs the service that the receiver started. */
    private void push(String type, String data) {
        // setPackage makes the broadcast explicit to this app's package.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "{\"type\":\"" + type + "\",\"data\":" + data + "}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so its toasts and started
        // activities are visible once the looper idles.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that the tap on the push's one notification starts. */
    private Intent open(String type, String data, Class<?> screen, long postId) {
        // Clearing first guarantees that index 0 below is the notification from this push.
        notifications.cancelAll();
        push(type, data);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent, which is
        // what a tap would start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // A null screen skips the component check, for pushes such as "external" that open a link
        // instead of an app screen.
        if (screen != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            // getLongExtra defaults to 0, so an expected id of 0 also passes when the intent has
            // no post_id at all.
            assertEquals(postId, intent.getLongExtra("post_id", 0));
        }
        return intent;
    }

    /** The process starts with the stored session, as when a push wakes the app: no screen has run. */
    private void startProcess() {
        // Clearing the static chat client and calling onCreate again mimics a fresh process that
        // only has the stored session.
        LayerClientHelper.layerClient = null;
        MyApp.getInstance().onCreate();
    }

    @Test
    public void blockLogsOutWithTheToast() throws Exception {
        TestBackend.signIn("asha", "asha123");
        startProcess();
        push("block", "{}");
        // A block push must show the toast, clear the stored session and send the user to
        // StartActivity.
        assertEquals("Your account has been blocked.", ShadowToast.getTextOfLatestToast());
        assertFalse(new LocalStorage(app).isLoggedIn());
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachNotificationOpensItsScreen() throws Exception {
        TestBackend.signIn("asha", "asha123");
        Intent web = open("external", "{\"id\":1,\"title\":\"News\",\"link\":\"http://example.com/n\"}", null, 0);
        // The external push opens its link with ACTION_VIEW instead of an app screen.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/n", web.getDataString());
        open("notifypost", POST, PostActivity.class, 4);
        Intent review = open("review", "{\"postId\":1,\"answerId\":3,\"title\":\"Q\",\"creatorName\":\"dina\"}",
                HomeActivity.class, 0);
        // A review push opens HomeActivity on the profile page with no post id.
        assertEquals("myProfile", review.getStringExtra("page"));
        open("notifyupvote", "{\"post\":" + POST + ",\"upvoterUsername\":\"ben\"}", PostActivity.class, 4);
        Intent comment = open("comment", "{\"postId\":1,\"title\":\"ben commented\"}", HomeActivity.class, 1);
        // A comment push opens HomeActivity with post id 1 and the flag that marks it as coming
        // from a comment notification.
        assertTrue(comment.getBooleanExtra("from_notification_comment", false));
    }

    @Test
    public void chatFromThePostANotificationOpened() throws Exception {
        TestBackend.signIn("chen", "chen1234");
        startProcess();
        // The post is opened from a notification after a cold process start, and its first
        // answer's chat button must still reach ChatActivity.
        PostActivity post = Robolectric.buildActivity(PostActivity.class,
                open("notifypost", POST, PostActivity.class, 4)).setup().get();
        RecyclerView rows = (RecyclerView) post.findViewById(R.id.rvComments);
        TestBackend.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.llChat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postOpensCallActivityOnlyOnceWithinThreeSeconds() throws Exception {
        TestBackend.signIn("ben", "ben12345");
        push("post", POST);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("How do I start?", ((Post) call.getSerializableExtra("call_request")).title);
        // The same post push sent again straight after must not start a second CallActivity.
        push("post", POST);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rejectClosesTheOpenCallActivityWithItsReason() throws Exception {
        TestBackend.signIn("ben", "ben12345");
        // A CallActivity is already open with a call request when the reject push arrives.
        Intent call = new Intent(app, CallActivity.class).putExtra("call_request", new Post(4, "Q", 1, 0, "asha", 99, 3));
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        push("reject", "{\"answerId\":3,\"rejectionReason\":2}");
        // The test expects rejection reason 2 to finish the open call screen and show this toast.
        assertTrue(activity.isFinishing());
        assertEquals("The asker cancelled the call", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageWhileSignedOutDoesNothing() {
        // With no one signed in, the same post push that opens CallActivity elsewhere must start
        // nothing.
        push("post", POST);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void helperSendsAFreshRegistrationIdToTheServer() throws Exception {
        TestBackend.signIn("asha", "asha123");
        // Creating a GcmHelper starts registration in the background, so the test waits for the
        // "Registered" log line before checking the stored id.
        new GcmHelper(app);
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag(GcmHelper.TAG).stream().anyMatch(l -> l.msg.equals("Registered")));
        assertTrue(new LocalStorage(app).get(GcmHelper.PROPERTY_REG_ID).startsWith("reg-"));
    }
}
