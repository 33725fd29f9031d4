/*
 * Inflates the answer player layout, which holds a circular play button and a duration label, and
 * lets callers set the duration and reach the button.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.Utilities;

public class PlayerView extends LinearLayout {

	Context context;
	CircleButton btnPlay;
	TextView tvDuration;
	


	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		btnPlay = (CircleButton) findViewById(R.id.btnPlay);
		tvDuration = (TextView) findViewById(R.id.tvAnswerDuration);
		render(context);
	}
	
	public PlayerView(Context context) {
		super(context);
		render(context);
	}
	
	private void render(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_answer_player,
				this, true);
	}
	
	
	/**
	 * Returns the cached label, looking it up in the inflated layout whenever the field is still
	 * null.
	 */
	private TextView getTvDuration() {
		return tvDuration != null ? tvDuration : (tvDuration = (TextView) findViewById(R.id.tvAnswerDuration));
	}

	/**
	 * Takes whole seconds and turns them into milliseconds before formatting, so 75 is passed on
	 * as 75000.
	 */
	public void setValue(int duration) {
		getTvDuration().setText(Utilities.getFormattedDuration(duration * 1000));
	}



	/**
	 * Same lazy lookup as getTvDuration, for the play button.
	 */
	public CircleButton getBtnPlay() {
		return btnPlay != null ? btnPlay : (btnPlay = (CircleButton) findViewById(R.id.btnPlay));
	}


	
}
