/*
 * A text view that uses the font named by the customFont XML attribute, loaded through Typefaces,
 * and falls back to the default typeface from Typefaces when the attribute is absent or the view
 * is built in code.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.Typefaces;

public class TextViewWithFont extends TextView {

	public TextViewWithFont(Context context, AttributeSet attrs) {
		// Passing textViewStyle as the default style keeps the theme's text styling, the same
		// default the platform TextView uses.
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewWithFont, defStyle, 0);
		String customFont = null;
		int indexCount = typedArray.getIndexCount();
		// Only attributes actually set in XML are listed. The font attribute is read as a name for
		// Typefaces.
		for (int i = 0; i < indexCount; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.TextViewWithFont_customFont:
				customFont = typedArray.getString(attr);
				break;
			}
		}
		// Recycled once the font name has been read; the array must not be used after this call.
		typedArray.recycle();

		if (customFont == null) {
			setTypeface(context);
		} else {
			Typeface typeface = Typefaces.get(context, customFont);
			setTypeface(typeface);
		}
	}

	public TextViewWithFont(Context context) {
		super(context);
		this.setTypeface(context);
	}

	private void setTypeface(Context context) {

		// Skipped when isInEditMode is true, so the layout editor preview keeps the platform font.
		if (!isInEditMode()) {
			super.setTypeface(Typefaces.getDefaultTypeface(context));
		}
	}

}
