/*
 * Builds the answer's share link from answerId and URL-encodes it as the u parameter of Facebook's
 * web sharer. It then opens that address with an ACTION_VIEW intent, so any app that handles the
 * link can show it.
 */
package com.zaldara.adviceapp.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zaldara.adviceapp.models.response.PostDetailResponse;

/**
 * Shares an answer's link through Facebook's web share page.
 */
public class FacebookHandler {
    public void shareDialog(Activity activity, PostDetailResponse post, String shareMsg, long answerId) {
        String url = "https://www.facebook.com/sharer/sharer.php?u=" + Utilities.urlEncode(Utilities.getShareURL(answerId));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
