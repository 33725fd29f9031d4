/*
 * Text view that draws its characters in the FontAwesome typeface so they appear as icons, and
 * gives itself a right margin when laid out.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldara.adviceapp.common.Typefaces;

public class Glyphicon extends TextView {
	public Glyphicon(Context context) {
		super(context);
		setStyle(context);
	}
	
	public Glyphicon(Context context, AttributeSet set) {
		super(context, set);
		setStyle(context);
	}
	
	public Glyphicon(Context context, AttributeSet set, int defStyleAttr) {
		super(context, set, defStyleAttr);
		setStyle(context);
	}

	private void setStyle(Context context) {
		// The layout editor preview skips the asset font and shows the default typeface.
		if(!isInEditMode()) {
			super.setTypeface(Typefaces.get(context, "FontAwesome"));
		}
  
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The cast requires a parent that hands out margin layout parameters, or it throws
		// ClassCastException. The 10 is in pixels and is set again on each layout pass.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		params.rightMargin = 10;
		setLayoutParams(params);
	}
}
