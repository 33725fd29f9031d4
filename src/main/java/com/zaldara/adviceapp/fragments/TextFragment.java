/*
 * Shows a text screen whose content is read from an asset file named after the "type" argument and
 * rendered as HTML, then sets the activity title from the same value in onResume. onCreateView
 * must run before onResume and onClick, since both read the type it stores; tapping the disclaimer
 * text opens a web page in a browser.
 */
package com.zaldara.adviceapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.Utilities;

public class TextFragment extends BaseFragment implements View.OnClickListener {
	public static TextFragment newInstance() {
		return new TextFragment();
	}

	public static final String EXTRA_TYPE = "type";
	String type;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_text,
				container, false);

		// Arguments must be supplied, and this value picks both the asset file and the title.
		type = getArguments().getString(EXTRA_TYPE);

		// For example, type "credits" loads the asset "credits.txt".
		String assetFileName = type + ".txt";
		String htmlString = Utilities.getAssetFileContents(assetFileName, getActivity());
		TextView tvContent = (TextView) rootView.findViewById(R.id.tvContent);
		tvContent.setText(Html.fromHtml(htmlString));
		tvContent.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Preset so that an unrecognised type falls back to the disclaimer title; a null type
		// would make the string switch throw.
		int activityTitle = R.string.title_disclaimer;
		switch(type) {
			case "disclaimer":
				activityTitle = R.string.title_disclaimer;
				break;
			case "privacypolicy":
				activityTitle = R.string.title_privacy_policy;
				break;
			case "credits":
				activityTitle = R.string.title_credits;
				break;
		}
		getActivity().setTitle(activityTitle);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tvContent:
				// Only the disclaimer text acts as a link; taps on other types do nothing.
				if (type.equals("disclaimer")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.suicide.org/international-suicide-hotlines.html"));
					startActivity(browserIntent);
				}
				break;
		}

	}
}
