/*
 * Displays the length of a call answer, given in seconds, as formatted text inside an inflated
 * layout.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.Utilities;

public class CallView extends LinearLayout{

	Context context;
	TextView tvDuration;
	public CallView(Context context) {
		super(context);
		render(context);
	}

	public CallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tvDuration = (TextView) findViewById(R.id.tvAnswerDuration);
		render(context);
	}
	
	private void render(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_answer_call, this, true);
	}
	
	/**
	 * The two-argument constructor looks the text view up before render inflates the layout, so
	 * the field can still be null; the lookup is retried here on first use and cached.
	 */
	private TextView getTvDuration(){
		if(this.tvDuration != null){
			return this.tvDuration;
		} else {
			this.tvDuration = (TextView) findViewById(R.id.tvAnswerDuration);
			return this.tvDuration;
		}
	}
	
	public void setValue(int duration){
		// Seconds are turned into milliseconds for the formatter, so 75 becomes 75000.
		getTvDuration().setText(Utilities.getFormattedDuration(duration * 1000));
	}
}
