/*
 * Supplies list rows from a string array, inflating a new listview_navigation_item row on each
 * getView call and setting its label from the array.
 */
package com.zaldara.adviceapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.adviceapp.R;

public class NavigationItemAdapter extends ArrayAdapter<String> {
    private Context context;
    /**
     * The same array passed to the ArrayAdapter base, indexed directly by position.
     */
    private String[] items;

    public NavigationItemAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is not used, so each call inflates a new row instead of reusing one.
        View rowView = inflater.inflate(R.layout.listview_navigation_item, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.tvNavigationItem);
        textView.setText(items[position]);

        LinearLayout notificationLayout = (LinearLayout) rowView.findViewById(R.id.llNotification);
        TextView tvNotificationCount = (TextView) rowView.findViewById(R.id.tvNotificationCount);

        return rowView;
    }
}
