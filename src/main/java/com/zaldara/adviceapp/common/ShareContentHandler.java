/*
 * Shares an answer to a post on social apps: Facebook through a separate handler, WhatsApp through
 * a send intent aimed at its package, and Twitter through a web intent URL whose text and link are
 * URL-encoded. The WhatsApp and Twitter texts each trim long question titles to their own length
 * limit.
 */
package com.zaldara.adviceapp.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zaldara.adviceapp.models.response.PostDetailResponse;
import com.crashlytics.android.Crashlytics;

public class ShareContentHandler {

    public void shareOnFacebook(Activity activity, PostDetailResponse post, String shareMsg, long answerId) {
        FacebookHandler fbHandler = new FacebookHandler();
        fbHandler.shareDialog(activity, post, shareMsg, answerId);
    }

    public void shareOnWhatsApp(Activity activity, PostDetailResponse post, long answerId) {
        final String packageName = "com.whatsapp";
        Intent whatsAppShareIntent = new Intent(Intent.ACTION_SEND);
        whatsAppShareIntent.setType("text/plain");
        whatsAppShareIntent.setPackage(packageName);
        whatsAppShareIntent.putExtra(Intent.EXTRA_TEXT, getShortMessage(post, answerId));
        try {
            // Launching fails with ActivityNotFoundException when no app with that package is
            // installed.
            activity.startActivity(whatsAppShareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Whatsapp has not been installed.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any other launch failure is logged rather than shown to the user.
            Crashlytics.logException(e);
        }
    }

    private String getShortMessage(PostDetailResponse post, long answerId) {
        int maxQuestionTitleLength = 150;
        // Titles of 150 characters or more are cut to exactly 150.
        String questionTitle = (post.title.length() >= maxQuestionTitleLength) ? post.title.substring(0, maxQuestionTitleLength) : post.title;
        // Appends "..." whenever the result is exactly 150 characters, so a 200-character title
        // becomes 150 plus "..." and a title of exactly 150 also gets it.
        return String.format("Read my answer on the question \n'%s' at http://advice-app.example/%d",
                questionTitle.length() == maxQuestionTitleLength ? questionTitle + "..." : questionTitle, answerId);
    }

    public void shareOnTwitter(Activity activity, PostDetailResponse post, String shareMsg, long answerId) {
        String questionTitle = post.title;
        // Titles over 88 characters become 85 plus "...", which is 88 in total; a 120-character
        // title ends up at 88.
        if (questionTitle.length() > 88) {
            questionTitle = questionTitle.substring(0, 85) + "...";
        }
        String tweet = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                Utilities.urlEncode("@sample_app My answer on '" + questionTitle + "'"),
                Utilities.urlEncode(Utilities.getShareURL(answerId)));
        // ACTION_VIEW lets the system pick which installed app opens the link.
        Intent twitterShareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweet));
        activity.startActivity(twitterShareIntent);

    }

}
