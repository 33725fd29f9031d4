/*
 * Renders dialog options as rows of a text label and an icon, reusing rows through a holder stored
 * in each row's tag.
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
import com.zaldara.adviceapp.models.DialogOption;

import java.util.ArrayList;

public class DialogItemAdapter extends ArrayAdapter<DialogOption> {

    Context context;
    ArrayList<DialogOption> dialogOptions = null;
    int layoutResourceId;

    /**
     * The layout is fixed to item_update_post_action rather than passed in. The same list backs
     * the ArrayAdapter, so its count matches dialogOptions.
     */
    public DialogItemAdapter(Context context, ArrayList<DialogOption> dialogOptions) {

        super(context, R.layout.item_update_post_action, dialogOptions);
        this.context = context;
        this.layoutResourceId = R.layout.item_update_post_action;
        this.dialogOptions = dialogOptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DialogOptionHolder holder;

        // The cast requires the context to be an Activity. A new row is inflated only when no
        // recycled one is offered.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new DialogOptionHolder();
            holder.tvUpdatePostAction = (TextView) row.findViewById(R.id.tvUpdatePostAction);
            holder.ivUpdatePostAction = (ImageView) row.findViewById(R.id.ivUpdatePostAction);

            row.setTag(holder);
        } else {
            holder = (DialogOptionHolder) row.getTag();
        }

        DialogOption data = dialogOptions.get(position);
        holder.tvUpdatePostAction.setText(data.text);
        // imageId is applied as a drawable resource id, matching options built with drawable ids
        // such as the Edit and Delete entries.
        holder.ivUpdatePostAction.setImageResource(data.imageId);

        return row;
    }

    static class DialogOptionHolder {
        TextView tvUpdatePostAction;
        ImageView ivUpdatePostAction;
    }

}
