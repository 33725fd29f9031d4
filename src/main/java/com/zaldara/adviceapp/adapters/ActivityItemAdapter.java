/*
 * Turns a list of UserActivity records into list rows. Each row shows the activity's HTML summary,
 * built from the viewer's username and local storage. When the activity has a positive score, the
 * row also shows a review block with stars, the creator's name and picture, and any review text.
 * Rows are inflated once and then reused through a holder kept in each row's tag.
 */
package com.zaldara.adviceapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.response.UserActivity;
import com.zaldara.adviceapp.widgets.Glyphicon;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;

public class ActivityItemAdapter extends ArrayAdapter<UserActivity> {

    Context context;
    /**
     * The viewer's username, passed to UserActivity.toString so the summary text can be phrased
     * for that viewer.
     */
    public String myUsername;
    ArrayList<UserActivity> data = null;
    LocalStorage localStorage;

    public ActivityItemAdapter(Context context, ArrayList<UserActivity> data, String myUsername) {
        super(context, R.layout.item_activity_item, data);
        this.myUsername = myUsername;
        this.context = context;
        this.localStorage = new LocalStorage(context);
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ActivityItemHolder holder;

        // A null convertView means no row is offered for reuse, so a new one is inflated and its
        // child views are looked up once. The context must be an Activity or the cast throws.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.item_activity_item, parent, false);
            holder = new ActivityItemHolder();
            holder.tvHtml = (TextView) row.findViewById(R.id.tvHtml);
            holder.ivUserThumb = (RoundedImageView) row.findViewById(R.id.ivUserThumb);
            holder.tvReview = (TextView) row.findViewById(R.id.tvReview);
            holder.tvUsername = (TextView) row.findViewById(R.id.tvUsername);
            holder.containerReview = (LinearLayout) row.findViewById(R.id.containerReview);
            holder.icStarRating = (Glyphicon) row.findViewById(R.id.icStarRating);
            row.setTag(holder);

        } else {
            holder = (ActivityItemHolder) row.getTag();
        }

        UserActivity userActivity = data.get(position);
        holder.tvHtml.setText(Html.fromHtml(userActivity.toString(myUsername, localStorage)));
        // A score of zero or less hides the whole review block. Because rows are recycled, each
        // branch sets visibility explicitly; otherwise a reused row would keep the previous item's
        // block.
        if (userActivity.score > 0) {
            holder.containerReview.setVisibility(View.VISIBLE);
            holder.icStarRating.setText(userActivity.getStars());
            holder.tvUsername.setText(userActivity.creatorName);
            Utilities.loadUserImage(context, holder.ivUserThumb, userActivity.creatorUserId);
            // A null or empty review hides the text view, so the block then shows only the stars,
            // name and picture.
            if (userActivity.review != null && userActivity.review.length() > 0) {
                holder.tvReview.setText(userActivity.review);
                holder.tvReview.setVisibility(View.VISIBLE);
            } else {
                holder.tvReview.setVisibility(View.GONE);
            }
        } else {
            holder.containerReview.setVisibility(View.GONE);
        }
        return row;
    }


    static class ActivityItemHolder {
        TextView tvHtml;
        RoundedImageView ivUserThumb;
        TextView tvReview;
        TextView tvUsername;
        LinearLayout containerReview;
        Glyphicon icStarRating;
    }
}
