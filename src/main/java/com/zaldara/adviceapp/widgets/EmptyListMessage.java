/*
 * Inflates a fixed empty-list layout and shows a message in its text view, either given at
 * construction or through setText.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldara.adviceapp.R;

public class EmptyListMessage extends RelativeLayout {

	public EmptyListMessage(Context context) {
		super(context);
		render(context);
	}

	public EmptyListMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		render(context);
	}
	
	public EmptyListMessage(Context context, String message) {
		this(context);
		setText(message);
	}

	private void render(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_empty_list, this,
				true);
	}
	
	/**
	 * The view is looked up on each call, so it works only after render has inflated the layout.
	 */
	public void setText(String text){
		((TextView)findViewById(R.id.tvMessage)).setText(text);
	}

}
