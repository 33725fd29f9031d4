/*
 * Array adapter for a fixed ImageItem array that shows each item's name and an icon, with
 * drop-down rows built exactly like the closed row. Rows are recycled through an ImageItemHolder
 * stored in the view tag, so each row looks up its views only once.
 */
package com.zaldara.adviceapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.items.ImageItem;
import com.zaldara.adviceapp.common.Utilities;
import com.squareup.picasso.Picasso;

public class ImageItemAdapter extends ArrayAdapter<ImageItem> {

    Context context;
    int layoutResourceId;
    ImageItem[] data = null;

    public ImageItemAdapter(Context context, ImageItem[] data) {
        super(context, R.layout.item_image_item, data);
        this.layoutResourceId = R.layout.item_image_item;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down entries render the same as the selected entry.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ImageItemHolder holder = null;

        if(row == null)
        {
            // The cast needs context to be an Activity, or it throws ClassCastException on the
            // first inflated row.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ImageItemHolder();
            holder.tvName = (TextView)row.findViewById(R.id.tvName);
            holder.imgIcon = (ImageView)row.findViewById(R.id.ivIcon);

            // Caching the holder in the tag lets a recycled convertView skip the findViewById
            // lookups.
            row.setTag(holder);
        }
        else
        {
            holder = (ImageItemHolder)row.getTag();
        }

        // Position indexes straight into the array given to the constructor, the same one passed
        // to the ArrayAdapter base.
        ImageItem item = data[position];
        holder.tvName.setText(item.name);

        // Icon precedence is remote URL first, then the resource id (-1 means none), then the
        // category icon looked up by name. A load the recycled row started earlier is cancelled.
        Picasso.with(context).cancelRequest(holder.imgIcon);
        if(item.imageUrl != null) {
            Picasso.with(context).load(item.imageUrl).into(holder.imgIcon);
        }
        else if(item.imageIcon != -1) {
            holder.imgIcon.setImageResource(item.imageIcon);
        }
        else {
            holder.imgIcon.setImageDrawable(Utilities.getCategoryIcon(item.name));
        }

        return row;
    }

    /**
     * Per-row view cache kept in the row's tag.
     */
    static class ImageItemHolder
    {
        ImageView imgIcon;
        TextView tvName;
    }
}
