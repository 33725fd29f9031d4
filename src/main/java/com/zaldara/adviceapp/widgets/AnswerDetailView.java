/*
 * Shows one answer to a post as a list row: a recorded comment with a player, a call with its
 * length, or a text comment, under a header naming the answerer or showing them as anonymous. The
 * constructors only inflate the layout and bind child views, and setValue fills them from an
 * Answer and the post's title, anonymity flag, creator id and post id. setValue must run before
 * any tap, since onClick reads that stored state. Taps open a profile, start a chat, toggle an
 * upvote over the API, play the recording, or open an edit and delete menu whose picks come back
 * through onItemSelected and then onCompleted.
 */
package com.zaldara.adviceapp.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zaldara.adviceapp.common.Typefaces;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.Answer;
import com.zaldara.adviceapp.models.DialogOption;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.request.ComentUpdateRequest;
import com.zaldara.adviceapp.models.request.UpvoteRequest;

import java.util.ArrayList;

import org.apache.http.Header;

public class AnswerDetailView extends LinearLayout implements View.OnClickListener,
		IconDialogInterface, ButtonCallbackInterface, CallbackInterface {

	CircleButton btnPlay;
	ImageView ivUserType, ivUserThumb, ivUpdatePostView;
	TextView tvUsername, tvUpvote, tvUpdateTime, tvUserTitle, tvComment;
	CallView callView;

	LinearLayout containerResolverDetails, llChat, llUpvote;
	public ImageView ivUpvote;
	public CommentPlayer commentPlayer;
	PlayerView playerView;
	/**
	 * Shared model that the upvote and edit callbacks change in place before the row is redrawn
	 * from it.
	 */
	Answer answer;
	Context context;
	String title;
	IconDialogInterface iconDialogInterface;
	long creatorUserId;
	long postId;
	/**
	 * Value 1 marks the post as anonymous; together with creatorUserId it decides whether the
	 * answerer's identity is hidden.
	 */
	int anonymity;

	public AnswerDetailView(Context context) {
		super(context);
		render(context);
	}

	public AnswerDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		render(context);
	}

	/**
	 * Inflates through this(context) and then binds the data at once; the other two constructors
	 * leave the row empty until setValue is called.
	 */
	public AnswerDetailView(Context context, Answer answer, String title, int anonymity, long creatorUserId, long postId) {
		this(context);
		this.context = context;
		setValue(context, answer, title, anonymity, creatorUserId, postId);
	}

	protected void render(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_item_answer, this,
				true);

		this.tvUsername = (TextView) findViewById(R.id.tvUsername);
		this.tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
		this.tvComment = (TextView) findViewById(R.id.tvComment);
		
		this.tvUserTitle = (TextView) findViewById(R.id.tvUserTitle);
		this.ivUserThumb = (ImageView) findViewById(R.id.ivUserThumb);
		this.ivUserType = (ImageView) findViewById(R.id.ivUserType);
		this.btnPlay = (CircleButton) findViewById(R.id.btnPlay);
		this.callView = (CallView) findViewById(R.id.callView);
		this.playerView = (PlayerView) findViewById(R.id.playerView);
		this.containerResolverDetails = (LinearLayout) findViewById(R.id.containerResolverDetails);
		this.llChat = (LinearLayout) findViewById(R.id.llChat);
		this.llUpvote = (LinearLayout) findViewById(R.id.llUpvote);
		this.ivUpdatePostView = (ImageView) findViewById(R.id.ivUpdatePostView);
		this.tvUpvote = (TextView) findViewById(R.id.tvUpvote);
		this.ivUpvote = (ImageView) findViewById(R.id.ivUpvote);

		// One player per row, kept until the row is dropped, so a second tap on the play button
		// reaches the same playback.
		commentPlayer = new CommentPlayer(context);
		Typeface roboto = Typefaces.get(context, "Roboto-Regular");
		tvComment.setTypeface(roboto);
		tvUpvote.setTypeface(roboto);
		tvUsername.setTypeface(roboto);
		tvUpdateTime.setTypeface(roboto);
	}

	public void setValue(Context context, Answer answer, String title, int anonymity, long creatorUserId, long postId) {
		this.answer = answer;
		// this.context comes from the view itself; the context parameter is used only for storage,
		// resources and image loading below.
		this.context = getContext();
		// A recycled view may have been hidden by a delete.
		setVisibility(View.VISIBLE);
		this.title = title;
		this.creatorUserId = creatorUserId;
		this.postId = postId;
		this.anonymity = anonymity;
		
		LocalStorage localStorage = new LocalStorage(context);
		tvUpdateTime.setText(Utilities
				.getAbbreviatedTimeSpan(answer.createTime));
		tvUserTitle.setText(answer.userTitle);
		setBackgroundColor(answer.backgroundColor);
		
		
		// An answer written by the post's own creator on an anonymous post gets the incognito
		// picture and no profile links. Clearing the listeners matters because a recycled row may
		// still hold them from a named answer.
		if(isAnonymousComment(answer)) {
			this.ivUserThumb.setImageResource(R.drawable.ic_incognito);
			this.tvUsername.setText(context.getResources().getString(R.string.anonymous));
			this.ivUserType.setVisibility(View.GONE);
			containerResolverDetails.setOnClickListener(null);
			ivUserThumb.setOnClickListener(null);
		} else {
			this.ivUserType.setVisibility(answer.resolverUserType == 1 ? View.VISIBLE : View.GONE);
			Utilities.loadUserImage(context, ivUserThumb, answer.resolverId);
			this.tvUsername.setText(answer.resolverUsername);
			containerResolverDetails.setOnClickListener(this);
			ivUserThumb.setOnClickListener(this);
		}

		// Exactly one of player, call view and comment text is left visible for each of the three
		// answer types.
		switch (answer.answerType) {
		case COMMENT:
			this.playerView.setVisibility(View.VISIBLE);
			this.callView.setVisibility(View.GONE);
			this.tvComment.setVisibility(View.GONE);
			this.playerView.setValue(answer.duration);
			this.btnPlay.setOnClickListener(this);
			break;
		case CALL:
			this.playerView.setVisibility(View.GONE);
			this.callView.setVisibility(View.VISIBLE);
			this.tvComment.setVisibility(View.GONE);
			this.callView.setValue(answer.duration);
			break;
		case TEXT_COMMENT:
			this.playerView.setVisibility(View.GONE);
			this.callView.setVisibility(View.GONE);
			this.tvComment.setVisibility(View.VISIBLE);
			this.tvComment.setText(answer.comment);
		default:
			break;
		}

		// The current user's own answers lose the chat link and get the edit menu icon instead.
		if (answer.resolverId == localStorage.getUser().userId) {
			this.llChat.setVisibility(View.GONE);
			this.ivUpdatePostView.setVisibility(View.VISIBLE);
		} else {
			this.ivUpdatePostView.setVisibility(View.GONE);
		}

		renderUpvoteButton(answer.isUpvoted);

		llChat.setOnClickListener(this);
		ivUpdatePostView.setOnClickListener(this);
		llUpvote.setOnClickListener(this);
		iconDialogInterface = this;
	}

	/**
	 * The count text always comes from the model, so an optimistic call changes only the colour
	 * and icon, not the number.
	 */
	protected void renderUpvoteButton(boolean isUpvoted) {
		tvUpvote.setText(String.valueOf(answer.upvotesCount));
		if (!isUpvoted) {
			tvUpvote.setTextColor(getResources().getColor(
					R.color.item_option_text_color));
			ivUpvote.setImageResource(R.drawable.ic_upvote_inner);
		} else {
			tvUpvote.setTextColor(getResources().getColor(
					R.color.upvoted_button_text));
			ivUpvote.setImageResource(R.drawable.ic_upvoted_inner);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivUserThumb:
		case R.id.containerResolverDetails:
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED,
					view.getId() == R.id.ivUserThumb ? "tapUserThumbComment" : "tapUserFromComment");
			Intent intent = new Intent(context, ProfileActivity.class);
		    intent.putExtra("user_id", answer.resolverId);
		    context.startActivity(intent);
		    break;
		case R.id.llChat:
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapChatFromComment");
			LayerClientHelper layerClientHelper = new LayerClientHelper(
					context);
			// Cuts long titles to 97 characters plus "...", so a 150-character title becomes
			// exactly 100. The field itself is changed, so later redraws keep the short title.
			if (title.length() > 100) {
				title = title.substring(0, 97) + "...";
			}
			String name;
			// Same anonymity rule as isAnonymousComment, so the chat partner's name stays hidden
			// when the header hides it.
			if(anonymity == 1 && creatorUserId == answer.resolverId) {
				name = getResources().getString(R.string.anonymous);
			} else {
				name = answer.resolverUsername;
			}
			layerClientHelper.startConversation(String.valueOf(postId),
					title, String.valueOf(answer.resolverId), name);
			break;
		case R.id.llUpvote:
			// Shows the flipped state at once while the model keeps its old value until the server
			// replies. Example: not upvoted with 5 votes, a tap shows the upvoted icon with 5; on
			// success the model becomes upvoted with 6 and the redraw shows 6.
			renderUpvoteButton(!answer.isUpvoted);
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.FEED, "tapUpvote", !answer.isUpvoted ? "Upvote" : "Downvote");
			// The request carries the state that was asked for, which onSuccess compares with the
			// model.
			UpvoteRequest upvoteRequest = new UpvoteRequest(!answer.isUpvoted);
			ApiClient.put(context, "answers/" + answer.answerId + "/upvote",
					upvoteRequest, new MyHttpResponseHandler(context) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							// The model takes the requested state only after the server accepts,
							// and only once when two taps asked for the same state. The count rises
							// by 1 on upvote and falls by 1 on removal.
							if (answer.isUpvoted != upvoteRequest.isUpvote) {
								answer.isUpvoted = upvoteRequest.isUpvote;
								int increment = answer.isUpvoted ? 1 : -1;
								answer.upvotesCount += increment;
							}
							setValue(AnswerDetailView.this.context, answer, title, anonymity, creatorUserId, postId);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(AnswerDetailView.this.context, "Oops. could not upvote",
									Toast.LENGTH_LONG).show();
							// Redrawing from the unchanged model undoes the optimistic icon from
							// the tap.
							setValue(AnswerDetailView.this.context, answer, title, anonymity, creatorUserId, postId);
						}
					});
			break;
		case R.id.ivUpdatePostView:
			DialogHelper.IconOptionDialog(context, getCommentUpdateList(),
					iconDialogInterface, answer);
			break;
		case R.id.btnPlay:
			CircleButton btnPlay = (CircleButton) view;
			// The player decides from the button's current look whether this tap stops playback or
			// starts a download and play.
			if (commentPlayer.isStopPressed(btnPlay)) {
				commentPlayer.stopPlaying();
			} else {
				commentPlayer.downloadAndPlay(answer.answerId, answer.duration,
						this.playerView);
			}
			break;
		}
	}

	@Override
	public void onItemSelected(int position, Object item) {
		try {
			switch (position) {
			case 0:
				DialogHelper.EditCommentDialog(context, this, "COMMENT", ((Answer)item).comment, item);
				break;
			case 1:
				DialogHelper.DeleteConfirmationDialog(
						context,
						this,
						"Are you sure, you want to delete this comment ?",
						"Delete Comment", item);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCompleted(final Object object, Enums.ButtonAction buttonAction,
			final String text) {
		// The object is the Answer passed through the menu and dialog; its id names the API
		// resource for both edit and delete.
		String url = "answers/" + ((Answer)object).answerId;
		if (buttonAction == Enums.ButtonAction.EDIT) {
			ApiClient.put(context, url, new ComentUpdateRequest(text),
					new MyHttpResponseHandler(context) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							((Answer)object).comment = text;
							// Model and text view are updated only after the server accepts the
							// new text.
							tvComment.setText(text);
							Toast.makeText(AnswerDetailView.this.context,
									AnswerDetailView.this.context.getString(R.string.comment_updated_text),
									Toast.LENGTH_SHORT).show();
						}
					});
		} else if (buttonAction == Enums.ButtonAction.DELETE) {
			// On success a toast is shown and this view is hidden.
			ApiClient.delete(context, url, new MyHttpResponseHandler(context) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
					Toast.makeText(AnswerDetailView.this.context,
							AnswerDetailView.this.context.getString(R.string.comment_deleted_text),
							Toast.LENGTH_SHORT).show();
					// setValue makes the row visible again if it is reused for another answer.
					setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onComplete(Bundle bundle) {
	}
	
	private boolean isAnonymousComment(Answer answer) {
		// Both conditions are needed: anonymity 1 alone hides nobody except the creator answering
		// their own post.
		return ((anonymity == 1) && (answer.resolverId == creatorUserId));
	}

	private ArrayList<DialogOption> getCommentUpdateList() {
		ArrayList<DialogOption> items = new ArrayList<DialogOption>();
		items.add(new DialogOption("Edit Comment", R.drawable.ic_edit));
		items.add(new DialogOption("Delete Comment", R.drawable.ic_delete));
		return items;
	}
	
	/**
	 * Tints the title badge's existing background rather than replacing it, so its shape is kept.
	 * Color.parseColor throws IllegalArgumentException on a code it cannot read, and drawables of
	 * other types are left as they are.
	 */
	private void setBackgroundColor(String colorCode){
		Drawable background = tvUserTitle.getBackground();
		if (background instanceof ShapeDrawable) {
		    ((ShapeDrawable)background).getPaint().setColor(Color.parseColor(colorCode));

		} else if (background instanceof GradientDrawable) {
		    ((GradientDrawable)background).setColor(Color.parseColor(colorCode));
		}
	}
}
