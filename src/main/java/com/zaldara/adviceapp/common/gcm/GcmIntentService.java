/*
 * Handles GCM intents on the IntentService worker thread. onHandleIntent filters by GCM message
 * type, passes the "message" extra of data messages to onMessageReceived, and finishes by calling
 * GcmBroadcastReceiver.completeWakefulIntent. For a logged-in user, onMessageReceived holds a
 * screen wake lock while it parses the payload as JSON and picks a handler from its "type" field,
 * decoding the nested "data" object with Gson into the matching model. The handlers post
 * notifications, broadcast a call rejection, start CallActivity for an incoming post, or log the
 * user out. The notification handlers each reassign the shared mNotificationManager field before
 * using it.
 */
package com.zaldara.adviceapp.common.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.zaldara.adviceapp.CallActivity;
import com.zaldara.adviceapp.HomeActivity;
import com.zaldara.adviceapp.PostActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.AnalyticsHelper;
import com.zaldara.adviceapp.common.DebugMessage;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.CommentNotification;
import com.zaldara.adviceapp.models.Post;
import com.zaldara.adviceapp.models.ReviewNotification;
import com.zaldara.adviceapp.models.notifications.ExternalNotification;
import com.zaldara.adviceapp.models.notifications.UpvoteNotification;
import com.zaldara.adviceapp.models.response.RejectMessage;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 *
 * Every "gcm" message carries a JSON object whose "type" field selects how it is handled.
 */
public class GcmIntentService extends IntentService {

    /**
     * Notification ID shared by the review, comment and external notifications, so each of these
     * replaces whichever of them is on screen.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Notification service handle, fetched again by each notification handler before it posts.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    private static final String TAG = "GcmIntentService";
    /**
     * JSON field of the payload whose value selects the handler in onMessageReceived.
     */
    private static final String ARG_TYPE = "type";


    /**
     * Passes the name that IntentService gives its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors and server-side deletions are only logged; any other message type
                // falls through with no action beyond releasing the wakeful intent.
                DebugMessage.show(getApplicationContext(), "Send error: " + extras.toString(),
                        DebugMessage.DebugMode.LOG);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                DebugMessage.show(getApplicationContext(), "Deleted messages on server: "
                        + extras.toString(), DebugMessage.DebugMode.LOG);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.getString(GcmHelper.EXTRA_MESSAGE));
                // Parse message
                onMessageReceived(extras.getString(GcmHelper.EXTRA_MESSAGE));
            }
        }
        // Releases the wake lock that the wakeful receiver took for this intent; it is reached for
        // every message type, including bundles with no extras.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void onMessageReceived(String msg) {
        LocalStorage localStorage = new LocalStorage(
                getApplicationContext());
        // Returning before the wake lock is taken means nothing is held for a logged-out user, and
        // the message is dropped.
        if (!localStorage.isLoggedIn()) return;

        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Turn the screen on while the message is handled
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
        // Matched by the release after the try/catch; because the catch takes every Exception, a
        // bad payload still reaches the release.
        wl.acquire();
        String type;
        JSONObject jsonObject;
        Post post;
        ReviewNotification reviewNotification;
        UpvoteNotification upvoteNotification;
        CommentNotification commentNotification;
        ExternalNotification externalNotification;

        try {
            // A payload that is not valid JSON throws here and is caught below, so no handler
            // runs.
            jsonObject = new JSONObject(msg);
            // getString throws JSONException when "type" is missing, which lands in the catch
            // below; a type not listed in the switch does nothing.
            type = jsonObject.getString(ARG_TYPE);
            // Each case except "block" reads the nested "data" object and lets Gson map it onto a
            // model, e.g. {"type":"post","data":{...}} becomes a Post handed to onPostReceived,
            // while "notifypost" decodes the same Post class but only shows a notification.
            switch (type) {
                case "block":
                    onBlockUser();
                    break;
                case "external":
                    externalNotification =
                            new Gson().fromJson(jsonObject.getJSONObject("data").toString(), ExternalNotification.class);
                    onExternalReceived(externalNotification);
                    break;
                case "reject":
                    RejectMessage rejectMessage =
                            new Gson().fromJson(jsonObject.getJSONObject("data").toString(), RejectMessage.class);
                    onRejectReceived(rejectMessage);
                    break;
                case "post":
                    Log.d(TAG, "Found a post");
                    post = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), Post.class);
                    onPostReceived(post);
                    break;
                case "notifypost":
                    Log.d(TAG, "Got a notification for new question");
                    post = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), Post.class);
                    onNewQuestionReceived(post);
                    break;
                case "review":
                    reviewNotification = new Gson()
                            .fromJson(jsonObject.getJSONObject("data").toString(), ReviewNotification.class);
                    onReviewReceived(reviewNotification);
                    break;
                case "notifyupvote":
                    Log.d(TAG, "Got notification for upvote");
                    JSONObject data = jsonObject.getJSONObject("data");
                    upvoteNotification = new Gson()
                            .fromJson(data.toString(), UpvoteNotification.class);
                    onUpvoteReceived(upvoteNotification);
                    break;
                case "comment":
                    commentNotification = new Gson()
                            .fromJson(jsonObject.getJSONObject("data").toString(), CommentNotification.class);
                    onCommentReceived(commentNotification);
                    break;
            }
        } catch (Exception e) {
            // Parsing failures and exceptions thrown by any handler both end here, logged with the
            // raw message.
            Log.e(TAG, "Error parsing message: " + msg);
            e.printStackTrace();
        }
        wl.release();
    }

    private void onUpvoteReceived(UpvoteNotification upvoteNotification) {
        // A payload without "post" leaves this null, and the field reads below then throw a
        // NullPointerException that onMessageReceived catches and logs.
        Post post = upvoteNotification.post;
        mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        String postTitle = post.title;
        String notificationTitle = getResources().getString(R.string.app_name);
        String notificationMessage = getResources().getString(R.string.upvote_message,
                upvoteNotification.upvoterUsername,
                postTitle);
        // The key comes from Utilities.getIntValue applied to the upvoter name concatenated with
        // the post ID, and serves both as the PendingIntent request code and as the notification
        // ID, so upvotes are not keyed on the shared NOTIFICATION_ID.
        int uniqueId = Utilities.getIntValue(upvoteNotification.upvoterUsername + post.postId);
        Intent goToPostIntent = new Intent(this, PostActivity.class);
        goToPostIntent.putExtra("post_id", post.postId);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
        // new one carries this post_id extra instead of stale extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId, goToPostIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(
                                BitmapFactory.decodeResource(getResources(), R.drawable.default_profile))
                        .setContentTitle(notificationTitle)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setColor(getResources().getColor(R.color.primary))
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setSound(Utilities.getUriFromResourceId(this, R.raw.notify));

        AnalyticsHelper.trackEvent(
                getApplicationContext(), AnalyticsHelper.Category.NOTIFICATION,
                "upvote", String.valueOf(post.postId));
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(uniqueId, mBuilder.build());
    }

    private void onNewQuestionReceived(Post post) {
        mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        String notificationTitle = String.format(getString(R.string.someone_needs_your_help), post.creatorName);
        String notificationMessage = post.title;
        // uniqueId is the notification ID, while twice its value is the PendingIntent request
        // code; the int multiplication wraps on overflow instead of failing.
        int uniqueId = Utilities.getIntValue(post.postId);
        Intent goToPostIntent = new Intent(this, PostActivity.class);
        goToPostIntent.putExtra("post_id", post.postId);
        goToPostIntent.putExtra("from_notification", true);
        // One PendingIntent serves both the tap on the notification and the Comment action, so
        // both open PostActivity with from_notification set.
        PendingIntent commentIntent = PendingIntent.getActivity(this, uniqueId * 2, goToPostIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(
                                BitmapFactory.decodeResource(getResources(), R.drawable.default_profile))
                        .setContentTitle(notificationTitle)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setColor(getResources().getColor(R.color.primary))
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setSound(Utilities.getUriFromResourceId(this, R.raw.notify))
                        .addAction(new NotificationCompat.Action(
                                R.drawable.ic_comment,
                                getString(R.string.comment),
                                commentIntent));
        AnalyticsHelper.trackEvent(
                getApplicationContext(), AnalyticsHelper.Category.NOTIFICATION,
                "post", String.valueOf(post.postId));
        mBuilder.setContentIntent(commentIntent);
        mNotificationManager.notify(uniqueId, mBuilder.build());
    }

    private void onReviewReceived(ReviewNotification reviewNotification) {
        String notificationMessage = String.format(
                "%s wrote a review on your answer on %s",
                reviewNotification.creatorName,
                reviewNotification.title);
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("page", "myProfile");
        mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // With request code 0 and flags 0, Android hands back an existing matching PendingIntent
        // unchanged, so a later review reuses it; the extra it carries is the same "myProfile"
        // value each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setColor(getResources().getColor(R.color.primary))
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setSound(Utilities.getUriFromResourceId(this, R.raw.notify));
        mBuilder.setContentIntent(pendingIntent);
        // Uses the shared NOTIFICATION_ID, so a review notification replaces a visible comment or
        // external one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void onCommentReceived(CommentNotification commentNotification) {
        String notificationMessage = commentNotification.title;
        // Opens HomeActivity rather than PostActivity, giving it the post ID and the
        // from_notification_comment flag to act on.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("post_id", commentNotification.postId);
        intent.putExtra("from_notification_comment", true);
        mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // The per-post request code with FLAG_CANCEL_CURRENT keeps each post's PendingIntent
        // extras current, yet the notification itself uses NOTIFICATION_ID, so only the latest
        // comment notification is shown.
        int uniqueId = Utilities.getIntValue(commentNotification.postId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setColor(getResources().getColor(R.color.primary))
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setSound(Utilities.getUriFromResourceId(this, R.raw.itson));
        AnalyticsHelper.trackEvent(
                getApplicationContext(), AnalyticsHelper.Category.NOTIFICATION,
                "comment", String.valueOf(commentNotification.postId));
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void onExternalReceived(ExternalNotification externalNotification) {
        String notificationMessage = externalNotification.title;
        // The link is opened by whichever app handles ACTION_VIEW for its URI.
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(externalNotification.link));
        // Request code 0 and flags 0 are shared with other calls, but PendingIntent matching
        // compares the data URI, so different links still get separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, webIntent, 0);
        mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setColor(getResources().getColor(R.color.primary))
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setSound(Utilities.getUriFromResourceId(this, R.raw.itson));
        AnalyticsHelper.trackEvent(
                getApplicationContext(), AnalyticsHelper.Category.NOTIFICATION,
                "external", String.valueOf(externalNotification.id));
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void onBlockUser() {
        // Shown from the main looper: this worker thread's looper quits once the intent is done.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.you_are_blocked, Toast.LENGTH_LONG).show();
            }
        });
        // Logout runs at once on the worker thread, while the toast is only queued on the main
        // thread and may appear after it.
        Utilities.logout(this);
    }

    private void onRejectReceived(RejectMessage rejectMessage) {
        Intent rejectionBroadcastIntent = new Intent();
        // This handler only broadcasts. Any receiver must filter on this action and read the
        // reason from "selection_index".
        rejectionBroadcastIntent.setAction(CallActivity.ACTION_REJECT_CALL);
        rejectionBroadcastIntent.putExtra(
                "selection_index", rejectMessage.rejectionReason.getValue());
        sendBroadcast(rejectionBroadcastIntent);
    }

    private void onPostReceived(Post post) {
        Log.d(TAG, "onPostReceived");
        LocalStorage localStorage = new LocalStorage(this);
        // The time is recorded before CallActivity starts; when canProcessAnswer returns false the
        // post is dropped and logged as a redundant answer.
        if (localStorage.canProcessAnswer()) {
            localStorage.saveLastProcessedAnswerTime();
            Intent connectIntent = new Intent(this, CallActivity.class);
            // Putting the Post in an extra requires Post to be Parcelable or Serializable;
            // CallActivity receives it under "call_request" together with is_initiator set to
            // false.
            connectIntent.putExtra("call_request", post);
            connectIntent.putExtra("is_initiator", false);
            // Required because the activity is started from a Service context, which has no task
            // of its own; without this flag startActivity throws.
            connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(connectIntent);
        } else {
            Log.e(TAG, "Received redundant answer notification");
        }
    }
}
