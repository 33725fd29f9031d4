/*
 * A row view that shows one icon and one text label, inflated from its own layout into this
 * LinearLayout.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.adviceapp.R;

public class UpdatePostActionView extends LinearLayout implements
		View.OnClickListener {

	ImageView ivUpdatePostAction;
	TextView tvUpdatePostAction;
	String optionText;
	int optionIcon;

	public UpdatePostActionView(Context context) {
		super(context);
		render(context);
	}

	public UpdatePostActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		render(context);
	}

	public UpdatePostActionView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		render(context);
	}

	/**
	 * The fields are set before render because render copies optionText and optionIcon into the
	 * views; the other constructors leave them at null and 0.
	 */
	public UpdatePostActionView(Context context, int optionIcon,
			String optionText) {
		super(context);
		this.optionText = optionText;
		this.optionIcon = optionIcon;
		render(context);
	}

	/**
	 * Attaches the row layout to this view, then fills the label and the image from the fields.
	 */
	private void render(Context context) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.item_update_post_action, this, true);
		ivUpdatePostAction = (ImageView) view
				.findViewById(R.id.ivUpdatePostAction);
		tvUpdatePostAction = (TextView) view
				.findViewById(R.id.tvUpdatePostAction);

		tvUpdatePostAction.setText(optionText);
		ivUpdatePostAction.setImageResource(optionIcon);

	}

	@Override
	public void onClick(View v) {//Empty  

	}
}
