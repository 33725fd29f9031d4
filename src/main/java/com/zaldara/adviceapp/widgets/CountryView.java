/*
 * Shows a country's name with its flag image, which is loaded from a URL built from the country
 * id.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.ApiClient;
import com.squareup.picasso.Picasso;

public class CountryView extends LinearLayout {
	Context context;
	
	public CountryView(Context context) {
		super(context);
		render(context);
	}

	public CountryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		render(context);
	}
	
	/**
	 * context is assigned after this(context) returns. The other constructors leave it null, so
	 * setValue uses getContext().
	 */
	public CountryView(Context context, int countryId, String countryName) {
		this(context);
		this.context = context;
		setValue(countryId, countryName);
	}
	
	private void render(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_country, this, true);
	}
	
	/**
	 * Uses getContext() for Picasso because the context field is set only by the three-argument
	 * constructor. The flag loads asynchronously, so the image can appear after the name.
	 */
	public void setValue(int countryId, String countryName){
		((TextView) findViewById(R.id.tvCountryName)).setText(countryName);
		String url = ApiClient.getFlagUrl(countryId);
		Picasso.with(getContext()).load(url).into((ImageView)findViewById(R.id.ivCountryIcon));
	}

}
