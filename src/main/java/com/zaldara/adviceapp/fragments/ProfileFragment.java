package com.zaldara.adviceapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.adviceapp.PostActivity;
import com.zaldara.adviceapp.ProfileImageSelector;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.ActivityItemAdapter;
import com.zaldara.adviceapp.common.AnalyticsHelper;
import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.CallbackInterface;
import com.zaldara.adviceapp.common.DebugMessage;
import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.response.ProfileResponse;
import com.zaldara.adviceapp.models.response.UserActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Shows a user's profile header and activity list. Pull-to-refresh reloads them, and on the user's
 * own profile the picture can be replaced and uploaded.
 */
public class ProfileFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	Context context;

	private String userId;

	public static final String ARG_USER_ID = "user_id";

	// list view setup for showing the list of user activities
	ListView lvActivity;
	private ActivityItemAdapter activityItemAdapter;
	private ArrayList<UserActivity> userActivities;

	private View rootView;
	// textviews for the username and the edit link
	TextView tvUsername;
	TextView tvEdit;

	// textviews to display user's question and advice count
	TextView tvAdviceCount;
	TextView tvQuestionCount;
	TextView tvCreditsCount;
	TextView tvUserStatus;
	LinearLayout containerStatus;

	ImageView ivUserThumb;
	ImageView ivUserType;

	ProfileResponse profileResponse;
	LocalStorage localStorage;
	private ProfileImageSelector profileImageSelector;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	public static ProfileFragment newInstance() {
		return new ProfileFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * This method initializes the fragment, Adds a header to the listview
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_profile, container,
				false);
		context = getActivity();
		// instance of localstorage class, used to get details about logged user
		localStorage = new LocalStorage(context);

		getActivity().setTitle(R.string.title_activity_profile);

		setupUser();
		// setup ui elements 
		setupUiElements(rootView);

		loadProfileDetails();

		return rootView;
	}

	/**
	 * Any missing or zero id means the own profile: "me" is kept, so the request goes to
	 * "users/me". An id of 42 becomes "42", giving "users/42". Must run before setupUiElements,
	 * because isSelf reads userId.
	 */
	private void setupUser() {
		Bundle args = getArguments();
		userId = "me";

		if (args != null) {
			long id = args.getLong(ARG_USER_ID);
			if (id != 0) {
				userId = String.valueOf(id);
			}
		}
	}

	// call the api to fetch the profile details
	private void loadProfileDetails() {
		
		//start the swipe refresh layout progress indicator
		mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    );
		
		// call the api to get profile details
		ApiClient.get(context, "users/" + userId, new MyHttpResponseHandler(
				context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					// Parse response
					profileResponse = new Gson().fromJson(responseString,
							ProfileResponse.class);
					// populate the UI
					populateUi();

				} catch (Exception e) {
					DebugMessage.show(context,
							"Error loading profile details",
							DebugMessage.DebugMode.TOAST);
					e.printStackTrace();
				}
				//hide the swipe refresh layout progress indicator
				mSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// stop progress indicator on api error.
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Requires profileResponse.user and profileResponse.activity to be set by a successful load.
	 */
	private void populateUi() {
		// set username and status string
		tvUsername.setText(profileResponse.user.username);
		tvUserStatus.setText(profileResponse.user.getUserStatusText());

        Utilities.loadUserImage(context, ivUserThumb, profileResponse.user.userId);

		// The type badge is shown only when userType is exactly 1.
		ivUserType.setVisibility(
				profileResponse.user.userType == 1 ? View.VISIBLE : View.GONE);

		//set count of questions
		tvQuestionCount.setText("" + UserActivity.computeCount(profileResponse.activity, "question"));
		//set count of answers
		tvAdviceCount.setText("" + UserActivity.computeCount(profileResponse.activity, "answer"));

		// clear older list of user activities, used for pull to refresh
		userActivities.clear();
		// populate the list of user activities from the api response and
		// refresh the list view
		userActivities.addAll(profileResponse.activity);
		//set the user who's profile is loaded
		activityItemAdapter.myUsername = profileResponse.user.username;
		activityItemAdapter.notifyDataSetChanged();

		// show the list view after it loads
		lvActivity.setVisibility(View.VISIBLE);

	}

	/**
	 * display list of preferences in profile
	 * 
	 * @param categoryIds ids of the categories selected by the user
	 * @return comma separated category names
	 */
	private String getPreferenceNames(int[] categoryIds) {
		// Joins names with ", " and then drops the leading separator. For two ids this gives ", A,
		// B", which becomes "A, B". An empty array skips the substring and returns "". A null
		// array returns "".
		String str = "";
		String separator = ", ";

		if (categoryIds == null)
			return str;

		//looping through all the categories selected by the user, and finding their names
		for (int i : categoryIds) {
			str += separator + localStorage.getCategoryName(i);
		}

		//remove the additional comma and space from string
		if (categoryIds.length >= 1)
			str = str.substring(separator.length());

		return str;
	}

	/**
	 * set up listview, adapter, listeners for ui elements
	 * 
	 * @param rootView
	 *            - root view of the fragment
	 */
	private void setupUiElements(View rootView) {

		// mSwipeRefreshLayout must be assigned here before loadProfileDetails runs, since that
		// method posts to it.
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.primary,
				R.color.accent, R.color.accent_lightest);
		
		lvActivity = (ListView) rootView.findViewById(R.id.lvActivity);
		
		// hide the list view before it loads
		lvActivity.setVisibility(View.GONE);
		
		// set up the activities list
		userActivities = new ArrayList<UserActivity>();

		// inflate the header view of the listview - contains profile details
		// like username, level, etc
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_profile_header, null);
		// add the header view to the listview
		lvActivity.addHeaderView(headerView);

        tvEdit = (TextView) rootView.findViewById(R.id.tvEdit);
        // use the activity item adapter for listing the activities
		activityItemAdapter = new ActivityItemAdapter(context,
				userActivities, localStorage.getUser().username);

		// set the list view adapter
		lvActivity.setAdapter(activityItemAdapter);

		// setup list view click listener
		lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//check if header view was clicked
				if (position == 0) return;

				// get the selection user activity object from list view
				UserActivity userActivity = (UserActivity) parent.getItemAtPosition(position);
				// create post viewer screen
				Intent intent = new Intent(context, PostActivity.class);
				// add post id to activity extra, so that post viewer can fetch
				// post details from api
				intent.putExtra("post_id", userActivity.postId);
				// start the post viewer
				startActivity(intent);
			}
		});
        
		// get views from the root view and the header view
		tvUsername = (TextView) rootView.findViewById(R.id.tvUsername);

		tvUserStatus = (TextView) rootView.findViewById(R.id.tvUserStatus);
		containerStatus = (LinearLayout) rootView
				.findViewById(R.id.containerStatus);

		tvAdviceCount = (TextView) headerView.findViewById(R.id.tvAdviceCount);

		tvQuestionCount = (TextView) headerView
				.findViewById(R.id.tvQuestionCount);

		tvCreditsCount = (TextView) headerView.findViewById(R.id.tvCreditsCount);

		ivUserThumb = (ImageView) rootView.findViewById(R.id.ivUserThumb);

		ivUserType = (ImageView) rootView.findViewById(R.id.ivUserType);

		// Pull-to-refresh is enabled only when the first row is visible and its top is not
		// scrolled above the list edge. Otherwise a downward drag in the middle of the list would
		// start a refresh instead of scrolling up.
		lvActivity.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int topRowVerticalPosition =
					(lvActivity == null || lvActivity.getChildCount() == 0) ?
						0 : lvActivity.getChildAt(0).getTop();
				mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		});

		// setup listener for changing profile picture
		setupProfileEdit();
	}

	/**
	 * Other users' profiles get no click handling and a hidden edit link.
	 */
	private void setupProfileEdit() {
		// if profile of self user, image is clickable
		if (isSelf()) {
			ivUserThumb.setOnClickListener(this);
			tvEdit.setOnClickListener(this);
			tvEdit.setVisibility(View.VISIBLE);
		} else {
			ivUserThumb.setOnClickListener(null);
			tvEdit.setOnClickListener(null);
			tvEdit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // A canceled or unknown result leaves bitmap null. uploadPicture then skips the upload and
        // goes straight to the callback.
        Bitmap bitmap = null;

		if (resultCode == Activity.RESULT_OK) {
			// 100: picture taken with the camera
			if (requestCode == 100) {
				File f = profileImageSelector.getTempFileInstance();
                try {
                    Log.i("PATH", f.getAbsolutePath());
                    bitmap = profileImageSelector.getImageBitmap(f.getAbsolutePath());

                    //make thumbnail
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 600, 600);
                    ivUserThumb.setImageBitmap(bitmap);

                    profileImageSelector.saveCameraImage(f, bitmap);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
			// 101: picture selected from the gallery
			} else if (requestCode == 101) {
                Uri selectedImageUri = data.getData();
                String picturePath = profileImageSelector.getPath(selectedImageUri, getActivity());
                bitmap = profileImageSelector.getImageBitmap(picturePath);
                //make thumbnail
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 600, 600);

                ivUserThumb.setImageBitmap(bitmap);
			}
		}
        // The callback reloads the picture from the server after every result, including a skipped
        // upload. Only the own profile can change it, so it is the logged-in user's picture.
        uploadPicture(bitmap, new CallbackInterface() {
            @Override
            public void onComplete(final Bundle bundle) {
                Utilities.loadUserImageFromServer(context, ivUserThumb, localStorage.getUser().userId);
            }
        });
	}

	/**
	 * Every path ends in exactly one onComplete call: a null bitmap, a success, a failure, or an
	 * exception while saving or opening the file.
	 */
	private void uploadPicture(Bitmap bitmap, final CallbackInterface callbackInterface) {
		if (bitmap == null) {
			callbackInterface.onComplete(null);
			return;
		}

		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(getString(R.string.uploading_profile_picture));
		try {
			LocalStorage localStorage = new LocalStorage(context);
			// The saved file is named from the logged-in user's id, not the viewed profile's id.
			File newFile = Utilities.saveBitmap(bitmap, localStorage.getUser().userId + "");
			FileInputStream fileInputStream = new FileInputStream(newFile);

			RequestParams params = new RequestParams();
			params.put("pic", fileInputStream);
			String url = "users/pic";

			// upload picture api call
			ApiClient.upload(context, url, params, new MyHttpResponseHandler(context) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Log.i("ProfileFragment", "Profile Pic Uploaded");
					Toast.makeText(context, R.string.uploaded_picture, Toast.LENGTH_LONG).show();
					callbackInterface.onComplete(null);
					AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.REGISTER, "uploadPicSuccess");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
					AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.REGISTER, "uploadPicError");
					DebugMessage.show(context, "Error uploading image");
					callbackInterface.onComplete(null);
				}
			});
		} catch (Exception e) {
			Crashlytics.logException(e);
			AnalyticsHelper.trackEvent(context, AnalyticsHelper.Category.REGISTER, "uploadPicException", e.getMessage());
			Log.e("RegisterActivity", String.valueOf(e.getMessage()));
			DebugMessage.show(context, "Error uploading image");
			callbackInterface.onComplete(null);
		}
	}


	@Override
	public void onRefresh() {
		// function called when pull to refresh event triggers
		// call the api again to get latest activities
		loadProfileDetails();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set again on every resume, because a screen opened from here may have changed the
		// activity title.
		getActivity().setTitle(R.string.title_activity_profile);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.ivUserThumb:
			// Both the picture and the edit link open the same picker.
			case R.id.tvEdit:
			//start picture selection dialog box
				showEditPicDialog();
				break;
		}
	}

	/**
	 * Used to trigger the profile image edit dialog to trigger
	 */
	private void showEditPicDialog() {
		// Created once and kept, because onActivityResult asks this same instance for the camera's
		// temp file.
		if (profileImageSelector == null)
			profileImageSelector = new ProfileImageSelector(R.string.edit_profile_pic);
		//open the picture selection dialog box instance
		profileImageSelector.openImagePickerDialogBox(getActivity(), this);
	}

	/**
	 * Returns whether the user's own profile is open
	 * @return true if the profile belongs to the logged in user
     */
	private boolean isSelf() {
		// "me" always counts as self; a numeric id counts only if it matches the logged-in user's
		// id.
		String myUserId = localStorage.getUser().getUserId();
		return userId.equals("me") || userId.equals(myUserId);
	}

}
