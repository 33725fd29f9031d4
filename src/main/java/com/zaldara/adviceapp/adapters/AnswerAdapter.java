/*
 * Displays the answers of one post as list rows and lets the signed-in user edit or delete their
 * own answers. Each row shows the author, or an incognito placeholder for the post creator's
 * answers on an anonymous post, plus one body chosen by answer type: a playable voice comment, a
 * call duration, or text. The edit icon opens an option dialog whose choice returns through
 * onItemSelected, which opens an edit or delete dialog that in turn calls onCompleted. Only after
 * the server request succeeds is the shared answer list changed and redrawn.
 */
package com.zaldara.adviceapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.zaldara.adviceapp.ProfileActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.common.AnalyticsHelper;
import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.ButtonCallbackInterface;
import com.zaldara.adviceapp.common.CallbackInterface;
import com.zaldara.adviceapp.common.CommentPlayer;
import com.zaldara.adviceapp.common.DialogHelper;
import com.zaldara.adviceapp.common.IconDialogInterface;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.Answer;
import com.zaldara.adviceapp.models.DialogOption;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.request.ComentUpdateRequest;
import com.zaldara.adviceapp.models.response.PostDetailResponse;
import com.zaldara.adviceapp.widgets.CallView;
import com.zaldara.adviceapp.widgets.PlayerView;

import java.util.ArrayList;

import org.apache.http.Header;

public class AnswerAdapter extends ArrayAdapter<Answer> implements IconDialogInterface,ButtonCallbackInterface,CallbackInterface {
    Context context;
    ArrayList<Answer> data = null;
    int layoutResourceId = R.layout.layout_item_answer;
    long creatorUserId;
    int anonymity;
    String title;
    long postId;
    LocalStorage localStorage;
    /**
     * One player shared by all rows; each row's play button either stops it or asks it to download
     * and play that row's answer into the row's PlayerView.
     */
    public CommentPlayer commentPlayer;
    /**
     * Holds this adapter as the dialog callback so the click listeners created in getView can hand
     * it to DialogHelper.
     */
    IconDialogInterface iconDialogInterface;

    /**
     * The answer list, post id, creator id, anonymity flag and title all come from the post
     * response. The list is the same one the ArrayAdapter is built on, so later removals from data
     * change the rows shown.
     */
    public AnswerAdapter(Context context, PostDetailResponse postDetailResponse) {
        super(context, R.layout.layout_item_answer, postDetailResponse.answers);
        this.context = context;
        this.data = postDetailResponse.answers;
        this.creatorUserId = postDetailResponse.creatorUserId;
        this.anonymity = postDetailResponse.anonymity;
        this.title = postDetailResponse.title;
        this.localStorage = new LocalStorage(context);
        commentPlayer = new CommentPlayer(context);
        this.postId = postDetailResponse.postId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final AnswerHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new AnswerHolder();
            holder.tvUsername = (TextView) row.findViewById(R.id.tvUsername);
            holder.tvUpdateTime = (TextView) row.findViewById(R.id.tvUpdateTime);

            holder.tvComment = (TextView) row.findViewById(R.id.tvComment);
            holder.ivUserThumb = (ImageView) row.findViewById(R.id.ivUserThumb);
            holder.ivUserType = (ImageView) row.findViewById(R.id.ivUserType);
            holder.btnPlay = (CircleButton) row.findViewById(R.id.btnPlay);
            holder.callView = (CallView) row.findViewById(R.id.callView);
            holder.playerView = (PlayerView) row.findViewById(R.id.playerView);
            holder.containerResolverDetails = (LinearLayout) row.findViewById(R.id.containerResolverDetails);
            holder.llChat = (LinearLayout) row.findViewById(R.id.llChat);
            holder.ivUpdatePostView = (ImageView) row.findViewById(R.id.ivUpdatePostView);
            row.setTag(holder);

        } else {
            holder = (AnswerHolder) row.getTag();
        }

        final Answer answer = data.get(position);

        holder.tvUpdateTime.setText(Utilities.getAbbreviatedTimeSpan(answer.createTime));

        // Anonymous answers show the incognito image and drop the profile click listener, which a
        // recycled row may still carry from an earlier named answer.
        if (isAnonymousComment(answer)) {
            holder.ivUserThumb.setImageResource(R.drawable.ic_incognito);
            holder.tvUsername.setText(context.getResources().getString(R.string.anonymous));
            holder.ivUserType.setVisibility(View.GONE);
            holder.containerResolverDetails.setOnClickListener(null);
        } else {
            // A resolverUserType of 1 shows the badge; any other value hides it, which also resets
            // a recycled row.
            holder.ivUserType.setVisibility(answer.resolverUserType == 1 ? View.VISIBLE : View.GONE);
            Utilities.loadUserImage(context, holder.ivUserThumb, answer.resolverId);
            holder.tvUsername.setText(answer.resolverUsername);
            holder.containerResolverDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapUserFromComment");
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("user_id", answer.resolverId);
                    context.startActivity(intent);
                }
            });
        }

        // Each case sets the visibility of all three body views, so a recycled row shows only the
        // body that matches this answer's type.
        switch (answer.answerType) {
            case COMMENT:
                holder.playerView.setVisibility(View.VISIBLE);
                holder.callView.setVisibility(View.GONE);
                holder.tvComment.setVisibility(View.GONE);
                holder.playerView.setValue(answer.duration);
                holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleButton btnPlay = (CircleButton) v;
                        // isStopPressed judges from the tapped button whether this tap means stop.
                        // Otherwise the player is asked to download this answer by id and play it
                        // for its stored duration.
                        if (commentPlayer.isStopPressed(btnPlay)) {
                            commentPlayer.stopPlaying();
                        } else {
                            commentPlayer.downloadAndPlay(answer.answerId, answer.duration, holder.playerView);
                        }
                    }
                });
                break;
            case CALL:
                holder.playerView.setVisibility(View.GONE);
                holder.callView.setVisibility(View.VISIBLE);
                holder.tvComment.setVisibility(View.GONE);
                holder.callView.setValue(answer.duration);
                break;
            case TEXT_COMMENT:
                holder.playerView.setVisibility(View.GONE);
                holder.callView.setVisibility(View.GONE);
                holder.tvComment.setVisibility(View.VISIBLE);
                holder.tvComment.setText(answer.comment);
                break;
        }

        // Own comments can be edited but not chatted on; others get the chat button
        if (answer.resolverId == localStorage.getUser().userId) {
            holder.llChat.setVisibility(View.GONE);
            holder.ivUpdatePostView.setVisibility(View.VISIBLE);
        } else {
            holder.llChat.setVisibility(View.VISIBLE);
            holder.ivUpdatePostView.setVisibility(View.GONE);
        }

        holder.llChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapChatFromComment");
                LayerClientHelper layerClientHelper = new LayerClientHelper(context);

                // Titles over 100 characters are cut to 97 plus "...", so a 150-character title
                // becomes exactly 100. The field itself is overwritten, so later taps reuse the
                // shortened title unchanged.
                if (title.length() > 100) title = title.substring(0, 97) + "...";
                layerClientHelper.startConversation(String.valueOf(postId), title, String.valueOf(answer.resolverId), answer.resolverUsername);
            }
        });

        iconDialogInterface = this;

            holder.ivUpdatePostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped Answer is handed to the dialog; onItemSelected casts its data
                    // argument back to Answer, so this object is expected to return there.
                    DialogHelper.IconOptionDialog(context, getCommentUpdateList(), iconDialogInterface, answer);
                }
            });


        return row;
    }


    static class AnswerHolder {
        TextView tvUsername;

        TextView tvComment;
        ImageView ivUserThumb;
        ImageView ivUserType;
        TextView tvUpdateTime;
        LinearLayout llUpvote;
        PlayerView playerView;
        LinearLayout containerResolverDetails;
        CircleButton btnPlay;
        CallView callView;
        LinearLayout llChat;
        ImageView ivUpdatePostView;
    }

    /**
     * True only when the post has anonymity 1 and the answer's author is the post's creator. For
     * example, with anonymity 1 and creator 7, an answer by user 7 is hidden, while one by user 9
     * shows its author.
     */
    private boolean isAnonymousComment(Answer answer) {
        return anonymity == 1 && answer.resolverId == creatorUserId;
    }


    @Override
    public void onComplete(Bundle values) {
        //Nothing to do after the dialog is removed
    }

    @Override
    public void onItemSelected(int position, Object data){
        try {
            switch (position) {
                case 0: //Edit Comment

                    DialogHelper.EditCommentDialog(context, this, "COMMENT",((Answer)data).comment, data);
                    break;
                case 1://DeleteComment

                    DialogHelper.DeleteConfirmationDialog(context,this, "Are you sure, you want to delete this comment ?", "Delete Comment", data);
                    break;
            }
        }
        catch (Exception e){
        }

    }

    @Override
    public void onCompleted(final Object object, final Enums.ButtonAction action, final String updatedText){

        final String url = "answers/" +  ((Answer)object).answerId ;
        if(action == Enums.ButtonAction.EDIT) {

            ApiClient.put(context, url, new ComentUpdateRequest(updatedText), new MyHttpResponseHandler(context) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                    ((Answer) object).comment = updatedText;
                    // The redraw shows updatedText, since getView reads answer.comment for text
                    // answers.
                    notifyDataSetChanged();
                    Toast.makeText(context,context.getString(R.string.comment_updated_text),Toast.LENGTH_SHORT).show();
                }
            });
        }

        else if(action == Enums.ButtonAction.DELETE){
            ApiClient.delete(context, url, new MyHttpResponseHandler(context) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                    // Removing from data removes the row, because the adapter is backed by this
                    // same list.
                    data.remove(object);
                    notifyDataSetChanged();
                    Toast.makeText(context, context.getString(R.string.comment_deleted_text), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Builds the options in the order onItemSelected expects: Edit at 0 and Delete at 1.
     * Reordering them here would swap the actions.
     */
    private ArrayList<DialogOption> getCommentUpdateList(){
        ArrayList<DialogOption> updateOptions = new ArrayList<DialogOption>();
        updateOptions.add(new DialogOption("Edit Comment", R.drawable.ic_edit));
        updateOptions.add(new DialogOption("Delete Comment", R.drawable.ic_delete));
        return updateOptions;
    }
}
