/*
 * Renders users in a list. Each row shows the name, a title that UserTitle computes from the
 * question and accepted-answer counts, both counts, a thumbnail, an online-status dot and a
 * user-type badge. getView recycles rows through a UserHolder kept in the view tag. It sets every
 * shown value and both visibilities on each bind, so a recycled row displays nothing left over
 * from its previous user.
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
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.User;
import com.zaldara.adviceapp.models.UserTitle;

import java.util.ArrayList;

public class UserAdapter extends ArrayAdapter<User> {

    Context context;
    int layoutResourceId;
    ArrayList<User> data = null;
    LocalStorage localStorage;

    public UserAdapter(Context context, ArrayList<User> data) {
        super(context, R.layout.item_user, data);
        this.layoutResourceId = R.layout.item_user;
        this.context = context;
        this.data = data;
        localStorage = new LocalStorage(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        UserHolder holder = null;

        if(row == null)
        {
            // The cast needs context to be an Activity, or it throws ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new UserHolder();
            holder.tvUsername = (TextView)row.findViewById(R.id.tvUsername);
            holder.tvUserTitle = (TextView)row.findViewById(R.id.tvUserTitle);
            holder.tvQuestionCount = (TextView)row.findViewById(R.id.tvQuestionCount);
            holder.tvAnswerCount = (TextView)row.findViewById(R.id.tvAnswerCount);
            holder.ivUserThumb = (ImageView)row.findViewById(R.id.ivUserThumb);
            holder.ivUserType = (ImageView)row.findViewById(R.id.ivUserType);
            holder.ivUserStatus = (ImageView)row.findViewById(R.id.ivUserStatus);

            // Caching the holder in the tag lets recycled rows skip the seven lookups above.
            row.setTag(holder);
        }
        else
        {
            holder = (UserHolder)row.getTag();
        }

        User user = data.get(position);

        holder.tvUsername.setText(user.username);
        // The title comes from questionsCount and acceptedAnswersCount, the same two counts shown
        // beside it.
        holder.tvUserTitle.setText(UserTitle.getUserTitle(user.questionsCount, user.acceptedAnswersCount));
        holder.tvQuestionCount.setText(String.valueOf(user.questionsCount));
        holder.tvAnswerCount.setText(String.valueOf(user.acceptedAnswersCount));

        // The thumbnail is loaded by user id through Utilities.loadUserImage on every bind,
        // including for recycled rows.
        Utilities.loadUserImage(context, holder.ivUserThumb, user.userId);

        //Set Online Status Icon
        if(user.online == 0){
            // Offline users (online == 0) have the status dot hidden entirely rather than shown in
            // grey.
            holder.ivUserStatus.setVisibility(View.GONE);
        }
        else {
            // For online users the dot is green when userStatus equals AVAILABLE and red for any
            // other status; visibility is restored because a recycled row may have hidden it.
            holder.ivUserStatus.setImageResource(getOnlineStatusIcon(user));
            holder.ivUserStatus.setVisibility(View.VISIBLE);
        }

        //Set User Type Icon
        holder.ivUserType.setVisibility(user.userType == 1 ? View.VISIBLE : View.GONE);

        return row;
    }

    /**
     * Returns grey when online is 0, otherwise green for AVAILABLE and red for any other status;
     * getView calls it only for online users.
     */
    private int getOnlineStatusIcon(User user) {
        return user.online == 0 ? R.drawable.circle_grey : (user.userStatus == Enums.UserStatus.AVAILABLE.getValue() ? R.drawable.circle_green : R.drawable.circle_red);
    }

    /**
     * Per-row view cache kept in the row's tag.
     */
    static class UserHolder
    {
        ImageView ivUserThumb;
        ImageView ivUserType;
        ImageView ivUserStatus;
        TextView tvUsername;
        TextView tvUserTitle;
        TextView tvQuestionCount;
        TextView tvAnswerCount;
    }
}
