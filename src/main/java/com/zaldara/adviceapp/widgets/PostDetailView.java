/*
 * Renders one post as a card and handles every action on it: opening the post or its creator's
 * profile, upvoting, starting a chat, and editing or deleting the post. The constructors inflate
 * the layout through render and wire the clickable children to onClick. setValue then binds a
 * Post, and it must run before any click is handled, since it sets the post and context fields
 * that the branches read. An upvote redraws the button at once and sends a request whose handlers
 * update the Post and call setValue again. Edit and delete go through an option dialog to
 * onItemSelected, then through a second dialog to onCompleted, which calls the server.
 */
package com.zaldara.adviceapp.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.DialogOption;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.Post;
import com.zaldara.adviceapp.models.request.PostUpdateRequest;
import com.zaldara.adviceapp.models.request.UpvoteRequest;
import com.phillipcalvin.iconbutton.IconButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.Header;

public class PostDetailView extends LinearLayout implements
		View.OnClickListener, IconDialogInterface, ButtonCallbackInterface {

	public ImageView ivUpdatePostView;
	public ImageView ivPostImage;
	public IconButton btnComment;
	public IconButton btnUpvote;
	public TextView tvTitle;
	public TextView tvSummary;
	public ImageView ivUserThumb;
	public ImageView ivUserType;
	public TextView tvUsername;
	public TextView tvUpdateTime;
	public LinearLayout llCreatorDescription;
	public LinearLayout llHeading;
	public LinearLayout llHeadingSeperator;
	public IconButton btnChat;
	/**
	 * Post bound by setValue; the click, upvote and edit handlers read and change this same
	 * object.
	 */
	Post post;
	/**
	 * True when the signed-in user created the post; set by setValue and checked again before
	 * starting a chat.
	 */
	boolean isCreator = false;
	private ProgressDialog progressDialog;

	/**
	 * Set by the Post constructor and from getContext in setValue; used for intents, toasts,
	 * strings and API calls.
	 */
	Context context;

	public PostDetailView(Context context) {
		super(context);
		render(context);
	}

	public PostDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		render(context);
	}

	public PostDetailView(Context context, Post post) {
		this(context);
		this.context = context;
		setValue(context, post);
	}

	protected void render(Context context) {

		// Attaching to this layout makes the inflated views children of the card, so the
		// findViewById calls below find them. Every clickable child shares onClick, which
		// dispatches on the view id. The heading rows start hidden and nothing in this class shows
		// them.
		LayoutInflater.from(context).inflate(R.layout.layout_post_details, this,
				true);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
		tvSummary = (TextView) findViewById(R.id.tvSummary);
		ivUserThumb = (ImageView) findViewById(R.id.ivUserThumb);
		ivUserType = (ImageView) findViewById(R.id.ivUserType);
		ivPostImage = (ImageView) findViewById(R.id.ivPostImage);
		ivUpdatePostView = (ImageView) findViewById(R.id.ivUpdatePostView);
		btnComment = (IconButton) findViewById(R.id.btnComment);
		btnUpvote = (IconButton) findViewById(R.id.btnUpvote);
		btnChat = (IconButton) findViewById(R.id.btnChat);
		llCreatorDescription = (LinearLayout) findViewById(R.id.llCreatorDescription);
		llHeading = (LinearLayout) findViewById(R.id.llHeading);
		llHeadingSeperator = (LinearLayout) findViewById(R.id.llHeadingSeperator);
		ivUpdatePostView.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnUpvote.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		tvSummary.setOnClickListener(this);
		tvUsername.setOnClickListener(this);
		ivPostImage.setOnClickListener(this);
		ivUserThumb.setOnClickListener(this);
		llHeading.setVisibility(View.GONE);
		llHeadingSeperator.setVisibility(View.GONE);
	}

	public void setValue(Context context, Post post) {
		this.post = post;
		this.context = getContext();
		// A recycled card may have been hidden by a delete.
		setVisibility(View.VISIBLE);
		LocalStorage localStorage = new LocalStorage(context);
		// Anonymity 1 hides the creator with a generic label, an incognito icon and no user type
		// badge; any other value shows the name and the creator's photo, plus the badge when
		// creatorUserType is 1.
		if (post.anonymity == 1) {
			tvUsername.setText(R.string.member);
			ivUserThumb.setImageResource(R.drawable.ic_incognito);
			ivUserType.setVisibility(View.GONE);
		} else {
			tvUsername.setText(post.creatorName);
			Utilities.loadUserImage(context, ivUserThumb, post.creatorUserId);
			ivUserType.setVisibility(post.creatorUserType == 1 ? View.VISIBLE
					: View.GONE);
		}
		tvUpdateTime.setText(Utilities.getAbbreviatedTimeSpan(post.updateTime));
		tvTitle.setText(post.title.trim());
		// Picasso shows the placeholder until the image loads, replacing whatever a reused card
		// showed before.
		if (context != null)
			Picasso.with(context).load(post.getImageUrl())
					.placeholder(R.drawable.feed_placeholder)
					.into(ivPostImage);
		String summary = post.getSummary();
		// Both branches set visibility so that a reused card never keeps the state of its previous
		// post.
		if (summary.equals("")) {
			tvSummary.setVisibility(View.GONE);
		} else {
			tvSummary.setVisibility(View.VISIBLE);
			tvSummary.setText(summary);
		}
		this.renderUpvoteButton(post.isUpvoted);
		// The signed-in user's own post gets the edit menu icon instead of chat and its divider,
		// and other posts get the reverse. Each branch sets every one of these views, again so
		// that a reused card is fully reset.
		if (post.creatorUserId == localStorage.getUser().userId) {
			isCreator = true;
			btnChat.setVisibility(View.GONE);
			ivUpdatePostView.setVisibility(View.VISIBLE);
			findViewById(R.id.chatDivider).setVisibility(GONE);

		} else {
			isCreator = false;
			btnChat.setVisibility(View.VISIBLE);
			ivUpdatePostView.setVisibility(View.GONE);
			findViewById(R.id.chatDivider).setVisibility(VISIBLE);
		}
	}

	/**
	 * Draws the upvote state: label, primary or black text, and the filled or outline icon on the
	 * left, with zeros leaving the other three drawable slots empty. It takes the state as a
	 * parameter so onClick can draw the toggled state before the model changes.
	 */
	protected void renderUpvoteButton(boolean isUpvoted) {
		btnUpvote.setText(this.getUpvoteButtonText(isUpvoted));
		if (isUpvoted) {
			btnUpvote.setTextColor(this.getResources().getColor(
					R.color.primary));
			btnUpvote.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_upvoted, 0, 0, 0);
		} else {
			btnUpvote.setTextColor(this.getResources().getColor(R.color.black));
			btnUpvote.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_upvote, 0, 0, 0);
		}
	}

	public void hideComment() {
		btnComment.setVisibility(View.GONE);
	}

	/**
	 * Dispatches on the clicked view's id. The thumbnail and the name open the profile only for
	 * posts that are not anonymous; the title, image, summary and comment button all open the post
	 * screen.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivUserThumb: {
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED,
					"tapUserThumbPost");
			if (post.anonymity != 1) {
				Intent userIntent = new Intent(context, ProfileActivity.class);
				userIntent.putExtra("user_id", post.creatorUserId);
				context.startActivity(userIntent);

			}
			break;
		}
		case R.id.tvUsername: {
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED,
					"tapUsernamePost");
			if (post.anonymity != 1) {
				Intent userIntent = new Intent(context, ProfileActivity.class);
				userIntent.putExtra("user_id", post.creatorUserId);
				context.startActivity(userIntent);
			}
			break;
		}
		case R.id.tvTitle: {
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED,
					"tapPostTile");
			openPostFragment("Post: Title");
			break;
		}
		case R.id.ivPostImage: {
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED,
					"tapPostImage");
			openPostFragment("Post: Image");
			break;
		}
		case R.id.ivUpdatePostView: {
			DialogHelper.IconOptionDialog(context, getPostUpdateList(), this,
					post);
			break;
		}
		case R.id.tvSummary: {
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED,
					"tapPostSummary");
			openPostFragment("Post: Summary");
			break;
		}
		case R.id.btnUpvote:
			// Show the toggled state right away; the response handlers re-render it
			this.renderUpvoteButton(!post.isUpvoted);
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED,
					"tapUpvote", !post.isUpvoted ? "Upvote" : "Downvote");

			// The request asks for the opposite of the model's current state, which still holds
			// the value from before this tap.
			UpvoteRequest upvoteRequest = new UpvoteRequest(!post.isUpvoted);
			ApiClient.put(context,
					"posts/" + post.postId + "/upvote", upvoteRequest,
					new MyHttpResponseHandler(context) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							// The model takes the requested state only on success, and only once
							// when two taps asked for the same state. The count moves by one, so 5
							// becomes 6 on upvote and 4 on removing it.
							if (post.isUpvoted != upvoteRequest.isUpvote) {
								post.isUpvoted = upvoteRequest.isUpvote;
								int change = post.isUpvoted ? 1 : -1;
								post.upvotesCount += change;
							}
							PostDetailView.this.setValue(context, post);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// The model was not changed on failure, so setValue redraws the button
							// back to the state from before the tap.
							Toast.makeText(context, "Oops. could not upvote",
									Toast.LENGTH_LONG).show();
							PostDetailView.this.setValue(context, post);
							btnUpvote.setText(getUpvoteButtonText(post.isUpvoted));

						}
					});

			break;
		case R.id.btnChat:
			if (!isCreator) {
				AnalyticsHelper.trackEvent(context,
						AnalyticsHelper.Category.FEED, "tapChat");
				LayerClientHelper layerClientHelper = new LayerClientHelper(
						context);
				String title = post.title;
				// Long titles are cut so the conversation title is at most 100 characters: a 150
				// character title keeps its first 97 characters plus three dots, exactly 100.
				if (title.length() > 100) {
					title = title.substring(0, 97) + "...";
				}
				String creatorDisplayName = "";
				// Here only anonymity 0 shows the real name; any other value uses the anonymous
				// label.
				if (post.anonymity == 0) {
					creatorDisplayName = post.creatorName;
				} else {
					creatorDisplayName = getResources().getString(
							R.string.anonymous);
				}
				layerClientHelper.startConversation(
						String.valueOf(post.postId), title,
						String.valueOf(post.creatorUserId), creatorDisplayName);

			}
			break;
		case R.id.btnComment: {
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED,
					"tapComment");
			openPostFragment("Post: Comment");
			break;
		}
		}
	}

	/**
	 * Reads strings through the context field, so setValue or the Post constructor must have run
	 * first.
	 */
	protected String getUpvoteButtonText(boolean isUpvoted) {
		return !isUpvoted ? context.getString(R.string.upvote) : context
				.getString(R.string.upvoted);

	}

	/**
	 * Opens the post screen for the bound post, passing its id as post_id.
	 */
	private void openPostFragment(String clickItem) {
		Intent intent = new Intent(context, PostActivity.class);
		intent.putExtra("post_id", post.postId);
		context.startActivity(intent);
	}

	/**
	 * Option indexes follow the order of getPostUpdateList: 0 is Edit Post and 1 is Delete Post.
	 * Each opens a second dialog that reports back through onCompleted with the same Post object.
	 */
	@Override
	public void onItemSelected(int option, Object object) {
		try {
			switch (option) {
			case 0: {
				DialogHelper.EditCommentDialog(context, this, "POST",
						((Post) object).title, object);
				break;
			}

			case 1: {
				DialogHelper
						.DeleteConfirmationDialog(context, this,
								"Are you sure, you want to delete this post ?",
								"Delete Post", object);
				break;
			}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The order matters, because onItemSelected maps position 0 to edit and position 1 to delete.
	 */
	private ArrayList<DialogOption> getPostUpdateList() {

		ArrayList<DialogOption> postUpdateOptions = new ArrayList<DialogOption>();
		postUpdateOptions.add(new DialogOption("Edit Post", R.drawable.ic_edit));
		postUpdateOptions.add(new DialogOption("Delete Post",
				R.drawable.ic_delete));
		return postUpdateOptions;
	}

	/**
	 * Receives the confirmed dialog result. Both actions target posts/ followed by the post id:
	 * EDIT sends the new text in a PUT and DELETE sends a DELETE, and each changes the card only
	 * in its success handler.
	 */
	@Override
	public void onCompleted(final Object object, Enums.ButtonAction buttonAction,
			final String updatedText) {
		String url = "posts/" + ((Post) object).postId;

		if (buttonAction == Enums.ButtonAction.EDIT) {
			PostUpdateRequest postUpdateRequest = new PostUpdateRequest(
					updatedText);

			// The local title and this view's text change only after the server accepts the edit.
			ApiClient.put(context, url, postUpdateRequest,
					new MyHttpResponseHandler(context) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							((Post) object).title = updatedText;
							tvTitle.setText(((Post) object).title.trim());
							Toast.makeText(context,
									context.getString(R.string.comment_updated_text),
									Toast.LENGTH_SHORT).show();

						}
					});

		} else if (buttonAction == Enums.ButtonAction.DELETE) {

			ApiClient.delete(context, url, new MyHttpResponseHandler(context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
					Toast.makeText(context,
							context.getString(R.string.comment_deleted_text),
							Toast.LENGTH_SHORT).show();
					// The deleted post is no longer shown or acted on.
					setVisibility(View.GONE);

				}
			});
		}
	}

}
