package com.zaldara.adviceapp.common;

import android.app.Activity;

import com.zaldara.adviceapp.models.response.PostDetailResponse;

public class FacebookHandler {
    public void shareDialog(Activity activity, PostDetailResponse post, String shareMsg, long answerId) {
    }
}
