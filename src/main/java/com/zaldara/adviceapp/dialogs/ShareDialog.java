/*
 * Shows a share URL built from answerId, along with Facebook, Twitter and WhatsApp icons. onCreate
 * binds the views, wires the icons to onClick and fills the URL field. Each icon tap logs an
 * analytics event in the FEED category and then hands the post details, answer text and answerId
 * to a new ShareContentHandler. The dialog stays open after sharing.
 */
package com.zaldara.adviceapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.AnalyticsHelper;
import com.zaldara.adviceapp.common.ShareContentHandler;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.response.PostDetailResponse;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * The answer text is forwarded to Facebook and Twitter sharing but not to WhatsApp.
     */
    String answer;
    long answerId;
    private PostDetailResponse postDetailResponse;

    public ShareDialog() {
        super(null);
    }

    public ShareDialog(Context context, PostDetailResponse postDetailResponse, String answer, long answerId) {
        super(context);
        this.context = context;
        this.postDetailResponse = postDetailResponse;
        this.answerId = answerId;
        this.answer = answer;
    }

    EditText etShareURL;
    ImageView ivFacebook, ivTwitter, ivWhatsApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_design);

        etShareURL = (EditText) findViewById(R.id.etShareURL);
        ivFacebook = (ImageView) findViewById(R.id.ivFacebook);
        ivTwitter = (ImageView) findViewById(R.id.ivTwitter);
        ivWhatsApp = (ImageView) findViewById(R.id.ivWhatsApp);

        ivFacebook.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);
        ivWhatsApp.setOnClickListener(this);

        // renderUI, called next, writes the same URL into this field again.
        etShareURL.setText(Utilities.getShareURL(answerId));

        renderUI();
    }

    /**
     * Builds the URL from the current answerId and replaces the field text. Concatenating with ""
     * turns the parsed Uri into its string form.
     */
    public void renderUI() {
        etShareURL.setText("" + Uri.parse(Utilities.getShareURL(answerId)));
    }

    @Override
    public void onClick(View v) {
        // A fresh handler is created for every tap. A tap on any other view matches no case and
        // does nothing more.
        ShareContentHandler shareContentHandler = new ShareContentHandler();
        switch (v.getId()) {
            case R.id.ivFacebook:
                AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapShareFacebook");
                // The cast needs the dialog's Context to be a FragmentActivity; any other Context
                // throws ClassCastException here.
                shareContentHandler.shareOnFacebook((FragmentActivity) context, postDetailResponse, answer, answerId);
                break;
            case R.id.ivTwitter:
                AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapShareTwitter");
                shareContentHandler.shareOnTwitter((FragmentActivity) context, postDetailResponse, answer, answerId);
                break;
            case R.id.ivWhatsApp:
                AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapShareWhatsapp");
                // WhatsApp sharing gets only the post details and answerId, without the answer
                // text.
                shareContentHandler.shareOnWhatsApp((FragmentActivity) context, postDetailResponse, answerId);
                break;
        }
    }
}
