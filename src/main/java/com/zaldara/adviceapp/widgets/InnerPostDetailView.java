/*
 * Shows one post's title, author, age, reply count and upvote state, and handles taps on its
 * parts. render inflates the layout once at construction and routes clicks on the child views to
 * onClick. setValue fills the views from a Post and, by comparing the creator's id with the stored
 * user's id, shows either the owner's edit menu or the chat button. Taps open the post or author
 * profile, start a chat, or toggle an upvote through the API and redraw with setValue when the
 * call returns. The owner's menu leads through onItemSelected to an edit or delete dialog whose
 * result onCompleted sends to the API; post and context are filled by setValue, which must run
 * before any tap is handled.
 */
package com.zaldara.adviceapp.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.adviceapp.PostActivity;
import com.zaldara.adviceapp.ProfileActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.common.AnalyticsHelper;
import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.ButtonCallbackInterface;
import com.zaldara.adviceapp.common.DialogHelper;
import com.zaldara.adviceapp.common.IconDialogInterface;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.common.Typefaces;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.DialogOption;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.Post;
import com.zaldara.adviceapp.models.request.PostUpdateRequest;
import com.zaldara.adviceapp.models.request.UpvoteRequest;

import java.util.ArrayList;

import org.apache.http.Header;

public class InnerPostDetailView extends LinearLayout implements View.OnClickListener,IconDialogInterface, ButtonCallbackInterface {

  	/**
  	 * Child views found once in render and left public for callers to reach directly.
  	 */
  	public TextView tvTitle;
	public TextView tvUpvote;
	public TextView tvUsername;
	public TextView tvUpdateTime;
	public TextView tvReply;
	public TextView tvUserTitle;
	public ImageView ivUserThumb;
	public ImageView ivUpvote;
	public ImageView ivUpdatePostView;
	public LinearLayout llUpvote;
	public LinearLayout llChat;
	public ImageView ivUserType;

	/**
	 * The post on display, replaced by each setValue call and read by the click handlers.
	 */
	Post post;
	/**
	 * True when the signed-in user wrote the post; the chat tap does nothing in that case.
	 */
	boolean isCreator =false;
	/**
	 * Stays null under the one- and two-argument constructors until setValue fills it from
	 * getContext().
	 */
	Context context;

	private ProgressDialog progressDialog;

	public InnerPostDetailView(Context context) {
		super(context);
		render(context);
	}

	public InnerPostDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		render(context);
	}
	public InnerPostDetailView(Context context,Post post) {
		this(context);
		this.context=context;
		setValue(context, post);
	}

	/**
	 * Runs from every constructor; inflating with attach set to true puts the layout's children
	 * inside this LinearLayout, so findViewById on this view finds them.
	 */
	protected void render(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_inner_post_details, this, true);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvUpvote = (TextView) findViewById(R.id.tvUpvote);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
		tvReply = (TextView) findViewById(R.id.tvReply);
		tvUserTitle = (TextView) findViewById(R.id.tvUserTitle);
		ivUserThumb = (ImageView) findViewById(R.id.ivUserThumb);
		ivUserType = (ImageView) findViewById(R.id.ivUserType);
		ivUpvote = (ImageView) findViewById(R.id.ivUpvote);
		ivUpdatePostView = (ImageView) findViewById(R.id.ivUpdatePostView);
		llUpvote = (LinearLayout) findViewById(R.id.llUpvote);
		llChat = (LinearLayout) findViewById(R.id.llChat);

		Typeface typeFace = Typefaces.get(context, "Roboto-Regular");

		tvTitle.setTypeface(typeFace);
		tvUpvote.setTypeface(typeFace);
		tvUsername.setTypeface(typeFace);
		tvUpdateTime.setTypeface(typeFace);
		tvReply.setTypeface(typeFace);

		// This view is the listener for all five children, so onClick tells them apart by view id.
		ivUpdatePostView.setOnClickListener(this);
		llUpvote.setOnClickListener(this);
		llChat.setOnClickListener(this);
		tvUsername.setOnClickListener(this);
		ivUserThumb.setOnClickListener(this);
	}

	/**
	 * Can be called again on the same view with another post; every visibility it sets is set on
	 * both branches, so no state from the previous post carries over.
	 */
	public void setValue(Context context,Post post) {
		this.post = post;
		this.context = getContext();
		// A recycled view may have been hidden by a delete.
		setVisibility(VISIBLE);
		LocalStorage localStorage=new LocalStorage(context);

		// Anonymity 1 hides identity: a generic member label, the incognito icon and no user-type
		// badge.
		if (post.anonymity == 1) {
			tvUsername.setText(R.string.member);
			ivUserThumb.setImageResource(R.drawable.ic_incognito);
			ivUserType.setVisibility(View.GONE);
		} else {
			tvUsername.setText(post.creatorName);
			Utilities.loadUserImage(context, ivUserThumb, post.creatorUserId);
			// The badge shows only for creator type 1.
			ivUserType.setVisibility(post.creatorUserType == 1 ? VISIBLE : GONE);
		}

		tvReply.setText(String.valueOf(post.commentsCount));
		tvUpdateTime.setText(Utilities.getAbbreviatedTimeSpan(post.updateTime));
		tvUserTitle.setText(post.userTitle);
		tvTitle.setText(post.title.trim());
		post.getSummary();
		renderUpvoteButton(post.isUpvoted);

		// The owner gets the edit/delete menu in place of the chat button.
		if(post.creatorUserId ==localStorage.getUser().userId) {
			isCreator =true;
			llChat.setVisibility(GONE);
			ivUpdatePostView.setVisibility(VISIBLE);
		}
		else {
			isCreator =false;
			llChat.setVisibility(VISIBLE);
			ivUpdatePostView.setVisibility(GONE);
		}
	}

	/**
	 * The count always comes from post.upvotesCount, while colour and icon follow the flag passed
	 * in; onClick passes the flipped flag to show the tapped state before the server answers, with
	 * the count left unchanged.
	 */
	protected void renderUpvoteButton(boolean isUpvoted) {
		tvUpvote.setText(String.valueOf(post.upvotesCount));

		if (!isUpvoted) {
			tvUpvote.setTextColor(getResources().getColor(R.color.item_option_text_color));
			ivUpvote.setImageResource(R.drawable.ic_upvote_inner);
		} else {
			tvUpvote.setTextColor(getResources().getColor(R.color.upvoted_button_text));
			ivUpvote.setImageResource(R.drawable.ic_upvoted_inner);
		}
	}


	@Override
	public void onClick(View v) {

		// Cases run by view id; any id without a case is ignored.
		switch (v.getId()) {

			case R.id.tvSummary:
				AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapPostSummary");
				openPostFragment("Post: Summary");
				break;

			case R.id.btnComment:
				AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapComment");
				openPostFragment("Post: Comment");
				break;

			case R.id.ivUpdatePostView:
				DialogHelper.IconOptionDialog(context,getPostUpdateList(),this,post);
				break;

			case R.id.tvTitle:
				AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapPostTile");
				openPostFragment("Post: Title");
				break;

			case R.id.ivUserThumb:

				AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapUserThumbPost");


				// Anonymous posts record the tap but open no profile.
				if(post.anonymity != 1)
				{
					Intent userIntent = new Intent(context, ProfileActivity.class);
					userIntent.putExtra("user_id", post.creatorUserId);
					context.startActivity(userIntent);
				}
				break;

			case R.id.tvUsername:

				AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapUsernamePost");

				if(post.anonymity != 1)
				{
					Intent userIntent = new Intent(context, ProfileActivity.class);
					userIntent.putExtra("user_id", post.creatorUserId);
					context.startActivity(userIntent);
				}
				break;

			case R.id.llUpvote:
				renderUpvoteButton(!post.isUpvoted);

				// The label reads "Upvote" when the post is not yet upvoted, because the tap asks
				// for the opposite state.
				AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapUpvote", !post.isUpvoted ? "Upvote" : "Downvote");

				// The request asks for the opposite of the current flag; the post itself is only
				// changed in onSuccess.
				UpvoteRequest upvoteRequest = new UpvoteRequest(!post.isUpvoted);

				// On success the flag takes the requested state, once when two taps asked for the
				// same one, and the count moves by one: 4 upvotes, not upvoted, becomes 5. On
				// failure setValue redraws the unchanged post, undoing the optimistic look.
				ApiClient.put(context, "posts/" + post.postId + "/upvote", upvoteRequest, new MyHttpResponseHandler(context) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {

						if (post.isUpvoted != upvoteRequest.isUpvote) {
							post.isUpvoted = upvoteRequest.isUpvote;
							int incrementAmt = (post.isUpvoted ? 1 : -1);
							post.upvotesCount += incrementAmt;
						}
						setValue(InnerPostDetailView.this.context, post);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(InnerPostDetailView.this.context, "Oops. could not upvote", Toast.LENGTH_LONG).show();
						setValue(InnerPostDetailView.this.context,post);
					}

				});
				break;

			case R.id.llChat:

				// Starts a conversation about the post with its author, which the owner never
				// gets.
				if(!isCreator) {
					AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapChat");
					LayerClientHelper layerClientHelper = new LayerClientHelper(context);
					String postTitle = post.title;

					// A 150-character title becomes its first 97 characters plus "...", exactly
					// 100 characters; titles of 100 or fewer pass unchanged.
					if (postTitle.length() > 100) {
						postTitle = postTitle.substring(0, 97) + "...";
					}
					String creatorName = null;
					// Only anonymity 0 shares the real name; any other value sends the anonymous
					// label.
					if (post.anonymity == 0) {
						creatorName = post.creatorName;
					} else {
						creatorName = getResources().getString(R.string.anonymous);
					}

					layerClientHelper.startConversation(String.valueOf(post.postId), postTitle, String.valueOf(post.creatorUserId), creatorName);

				}
				break;

			default:
				break;
		}
	}

	protected String getUpvoteButtonText(boolean isUpvoted) {
		return !isUpvoted ? context.getString(R.string.upvote) : context.getString(R.string.upvoted);
	}

	/**
	 * Opens PostActivity for this post, passing its id under "post_id".
	 */
	private void openPostFragment(String clickItem)
	{
		Intent intent= new Intent(context, PostActivity.class);
		intent.putExtra("post_id", post.postId);
		context.startActivity(intent);
	}

	/**
	 * Code 0 opens an edit dialog seeded with the post's title and code 1 a delete confirmation;
	 * both pass this view as the callback, so the outcome comes back through onCompleted.
	 * Exceptions from the cast or the dialogs are caught and dropped.
	 */
	@Override
	public void onItemSelected(int actionCode, Object value)
	{

		try {
			switch (actionCode)
			{
				case 0:
					DialogHelper.EditCommentDialog(context,this,"POST",((Post)value).title,value);
					break;

				case 1:
					DialogHelper.DeleteConfirmationDialog(context,this,"Are you sure, you want to delete this post ?","Delete Post",value);
					break;
			}


		}catch (Exception ex)
		{

		}
	}

	/**
	 * The two owner options, Edit first and Delete second.
	 */
	private ArrayList<DialogOption> getPostUpdateList()
	{
		ArrayList<DialogOption> dialogOptions=new ArrayList<DialogOption>();
		dialogOptions.add(new DialogOption("Edit Post",R.drawable.ic_edit));
		dialogOptions.add(new DialogOption("Delete Post",R.drawable.ic_delete));

		return dialogOptions;
	}

	/**
	 * Acts on the Post handed back by the dialog, which shadows the field, and uses its id for
	 * both the PUT and the DELETE endpoint.
	 */
	@Override
	public void onCompleted(final Object object, Enums.ButtonAction action,final String updatedText)
	{
		final Post post=(Post)object;
		String url="posts/"+post.postId;
		if(action == Enums.ButtonAction.EDIT)
		{
			ApiClient.put(context,url,new PostUpdateRequest(updatedText), new MyHttpResponseHandler(context)
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response)
				{
					// The title changes only once the server accepts it; the stored text keeps any
					// surrounding spaces, which are trimmed only for display.
					post.title=updatedText;
					tvTitle.setText(post.title.trim());
					Toast.makeText(InnerPostDetailView.this.context,InnerPostDetailView.this.context.getString(R.string.comment_updated_text),Toast.LENGTH_SHORT).show();
				}

			});
		}
		else if(action== Enums.ButtonAction.DELETE)
		{
			ApiClient.delete(context,url, new MyHttpResponseHandler(context)
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response)
				{
					Toast.makeText(InnerPostDetailView.this.context,InnerPostDetailView.this.context.getString(R.string.comment_deleted_text),Toast.LENGTH_SHORT).show();
					// The deleted post is no longer shown or acted on.
					setVisibility(GONE);
				}

			});
		}

	}
}
