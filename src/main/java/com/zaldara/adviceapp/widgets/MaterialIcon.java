package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldara.adviceapp.common.Typefaces;

/**
 * TextView that draws its text with the "materialicons" typeface.
 */
public class MaterialIcon extends TextView {

	public MaterialIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		setStyle(context);
    }

    public MaterialIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
		setStyle(context);
    }

    public MaterialIcon(Context context) {
        super(context);
		setStyle(context);
    }

	private void setStyle(Context context) {
		// Custom typefaces are skipped in the layout editor.
		if (isInEditMode()) {
			return;
		}

		super.setTypeface(Typefaces.get(context, "materialicons"));
	}
	/**
	 * Sets a 10-pixel right margin, asking for a new layout only when the margin changes. The
	 * parent must supply MarginLayoutParams, or the cast throws ClassCastException.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		if (params.rightMargin != 10) {
			params.rightMargin = 10;
			setLayoutParams(params);
		}
	}
}
