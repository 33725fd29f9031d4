/*
 * Shows a pinned post with PostDetailView's layout, hiding the chat button, post image, edit menu
 * and creator description and showing a heading. Web addresses in the title become tappable links.
 * Taps on the author's thumbnail or name are only recorded for analytics; every other tap goes to
 * the parent's handling.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.AnalyticsHelper;
import com.zaldara.adviceapp.models.Post;

public class PinnedMessageView extends PostDetailView {

	public PinnedMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void render(Context context) {
		super.render(context);
		btnChat.setVisibility(View.GONE);
		ivPostImage.setVisibility(View.GONE);
		ivUpdatePostView.setVisibility(View.GONE);
		llCreatorDescription.setVisibility(View.GONE);
		llHeading.setVisibility(View.VISIBLE);
		llHeadingSeperator.setVisibility(View.VISIBLE);
	}

	@Override
	public void setValue(Context context,Post post) {
		super.setValue(context, post);
		// Linkify scans the text already in tvTitle, so it must run after the parent has set the
		// title.
		Linkify.addLinks(tvTitle, Linkify.WEB_URLS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.ivUserThumb:
				AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapPinnedUserThumbPost");
				break;

			case R.id.tvUsername:
				AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapPinnedUsernamePost");
				break;

			default:
				super.onClick(v);
				break;
		}


	}
}
