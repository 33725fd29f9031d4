/*
 * Shows a category name as a tappable row that opens the feed for that category. The click
 * listener is set once at inflation, while the category can be set or replaced later through
 * setCategory.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.adviceapp.FeedActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.items.Category;

public class CategoryView extends LinearLayout {
	private Category category;

	public CategoryView(Context context) {
		super(context);
		render(context);
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		render(context);
	}

	public CategoryView(Context context, Category category) {
		this(context);
		setCategory(category);
	}

	private void render(final Context context) {
		LayoutInflater.from(context)
						.inflate(R.layout.view_category, this, true);
		// The category field is read when the tap happens, not when the listener is made, so a
		// later setCategory is what the feed receives.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FeedActivity.class);
				intent.putExtra("category", category);
				context.startActivity(intent);
			}
		});
	}

	public void setCategory(Category category) {
		this.category = category;
		setText(category.categoryName);
	}

	/**
	 * Looks the label up on each call rather than caching it.
	 */
	public void setText(String text) {
		((TextView) findViewById(R.id.tvCategoryName)).setText(text);
	}
}
