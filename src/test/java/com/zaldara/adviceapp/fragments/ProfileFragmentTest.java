/*
 * Drives ProfileActivity and the ProfileFragment it hosts under Robolectric, against a backend
 * that TestBackend starts before each test and stops after. Each test begins by signing in as asha
 * and keeping the returned client token. The profile tests wait for the username to load, then
 * read the header fields and the activity rows. They also click a row to check that PostActivity
 * starts, post a question and refresh to see the count rise, and compare the edit link on two
 * profiles. The picture tests go from the edit link's dialog to the camera or gallery intent and
 * feed back a JPEG, through MediaProvider or the camera's output file. They then wait for the
 * upload toast, a 600-pixel-wide picture on the server and the reloaded image view.
 */
package com.zaldara.adviceapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldara.adviceapp.PostActivity;
import com.zaldara.adviceapp.ProfileActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.TestBackend;
import com.zaldara.adviceapp.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * Client token of asha from setUp; the first test uses it with TestBackend.request to create a
     * post outside the app.
     */
    private String token;

    /**
     * Stands in for the media provider: the gallery item's file, and the scan Android makes of a
     * camera's file: output before it starts the camera (kept as the same file here).
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * The path that every query answers with. It is static because Robolectric instantiates
         * the provider itself, so the gallery test sets it before delivering its result.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one row holding path and ignores uri, selection and order.
            // MatrixCursor.addRow throws unless the projection has exactly one column, so a caller
            // asking for more columns fails here.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Ignores method and extras and takes arg as a file path. It hands back that file's
            // file: Uri under EXTRA_STREAM, so the returned uri points at the very file the caller
            // named.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate must return true for the provider to count as loaded; the other operations do
         * nothing and return null or 0.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Order matters here. The backend must be up before signIn can reach it. The provider is
        // registered before any activity is built, so media queries under MediaStore.AUTHORITY
        // land on MediaProvider.
        TestBackend.start();
        token = TestBackend.signIn("asha", "asha123").clientToken;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Runs after every test, including pictureCanceledWhileTheProfileCannotLoad, which
        // restarts the backend mid-test, so this stops that second instance.
        TestBackend.stop();
    }

    /**
     * Builds and fully sets up a ProfileActivity and returns its fragment once the username text
     * is filled in. A userId of 0 adds no user_id extra and opens the signed-in user's own
     * profile, asha here. Any other id is passed as the extra, as open(1) and open(2) do.
     */
    private ProfileFragment open(long userId) throws Exception {
        Intent intent = new Intent();
        if (userId != 0) {
            intent.putExtra("user_id", userId);
        }
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The fragment sits in the activity's content container, so it is looked up by
        // android.R.id.content rather than by a layout id.
        ProfileFragment fragment = (ProfileFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // Profile data is not there right after setup, so callers' assertions wait for a non-empty
        // username instead of reading the views at once.
        TestBackend.waitFor(() -> fragment.tvUsername.length() > 0);
        return fragment;
    }

    /**
     * Returns the text of the TextView with the given id inside one list row; a view of another
     * type under that id gives a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsCountsAndActivitiesOpensPostsAndRefreshes() throws Exception {
        ProfileFragment fragment = open(0);
        assertEquals("asha", fragment.tvUsername.getText().toString());
        assertEquals("Available", fragment.tvUserStatus.getText().toString());
        // Asha starts with 4 questions; the refresh step at the end expects 5 after one more is
        // posted.
        assertEquals("4", fragment.tvQuestionCount.getText().toString());
        assertEquals("2", fragment.tvAdviceCount.getText().toString());
        assertEquals(View.VISIBLE, fragment.tvEdit.getVisibility());

        ListView list = fragment.lvActivity;
        // Newest first, after the header: row 1 is question 12, row 5 the reviewed answer on post 2.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list)
                .findViewById(R.id.containerReview).getVisibility());
        View view = list.getAdapter().getView(5, null, list);
        assertEquals("ben", text(view, R.id.tvUsername));
        assertEquals("Thanks, the timer trick really works!", text(view, R.id.tvReview));
        assertEquals("\uf005\uf005\uf005\uf005\uf005", text(view, R.id.icStarRating));

        // Clicks the same row 5; the id argument 0 goes unchecked, and only the started intent's
        // class and its post_id extra of 2 are asserted.
        list.performItemClick(view, 5, 0);
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the activity's shadow.
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2L, started.getLongExtra("post_id", 0));

        // Adds a question as asha outside the app. onRefresh must reload the profile for the count
        // to go from 4 to 5, and waitFor allows for that reload finishing later.
        TestBackend.request("POST", "posts", token, "{\"title\":\"How do I start running?\",\"categoryId\":1}");
        fragment.onRefresh();
        TestBackend.waitFor(() -> fragment.tvQuestionCount.getText().toString().equals("5"));
    }

    @Test
    public void editLinkOnlyOnTheOwnProfile() throws Exception {
        // User 2 is another user, so no edit link shows; user 1 is asha herself, whose profile
        // also shows the link when it is opened by id.
        assertEquals(View.GONE, open(2).tvEdit.getVisibility());
        assertEquals(View.VISIBLE, open(1).tvEdit.getVisibility());
    }

    /**
     * Opens the picture dialog from the edit link and checks its title. It then clicks the given
     * item (0 gives the camera, 1 the gallery in the tests below) and returns the intent the
     * fragment started for a result, after checking its request code.
     */
    private ShadowActivity.IntentForResult pick(ProfileFragment fragment, int item, int requestCode) {
        fragment.tvEdit.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change profile picture", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(item);
        ShadowActivity.IntentForResult started = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        // Masking with 0xffff keeps only the low 16 bits. For example, 65637, which is (1 << 16) +
        // 101, and plain 101 both give 101, so bits the host adds above them do not matter.
        assertEquals(requestCode, started.requestCode & 0xffff);
        return started;
    }

    private static File writeJpeg(File file) throws Exception {
        // A new BufferedImage is all zeros, so this writes a black 800 by 900 RGB JPEG; the method
        // returns the same file for chaining.
        ImageIO.write(new BufferedImage(800, 900, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The thumbnail reaches the stand-in, and the picture view then shows it loaded from there. */
    private void assertUploadedAndReloaded(ProfileFragment fragment) throws Exception {
        // Captured before any waiting, so the later check can tell a newly loaded drawable from
        // whatever was shown before.
        Drawable local = fragment.ivUserThumb.getDrawable();
        TestBackend.waitFor(() -> "Profile picture uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The source JPEG is 800 wide, yet the copy stored for user 1 (asha) must be 600 wide, so
        // this checks that the app scales the picture before upload.
        assertEquals(600, ImageIO.read(new URL(Constants.BASE_URL + "users/1/pic")).getWidth());
        // Picasso batches its results on a delay of the (paused) clock.
        TestBackend.waitFor(() -> {
            // Each check moves the paused main looper on by 100 ms so delayed Picasso deliveries
            // run; waitFor repeats this until the condition holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable shown = fragment.ivUserThumb.getDrawable();
            // The check needs both a different Drawable object and a width of 600, the size of the
            // uploaded copy, so the image shown earlier does not count.
            return shown != local && shown.getIntrinsicWidth() == 600;
        });
    }

    @Test
    public void pictureCanceledWhileTheProfileCannotLoad() throws Exception {
        TestBackend.stop();
        TestBackend.start(); // a fresh stand-in: the stored session is no longer valid
        // The fragment is taken straight after setup without open()'s username wait, since the
        // profile cannot load with the lost session.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ProfileFragment fragment = (ProfileFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // Delivers a canceled gallery result with null data. There is no assertion, so the test
        // passes as long as handling that result throws nothing.
        shadowOf(activity).receiveResult(pick(fragment, 1, 101).intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void galleryPictureIsUploadedAndReloaded() throws Exception {
        ProfileFragment fragment = open(0);
        ShadowActivity.IntentForResult started = pick(fragment, 1, 101);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        // The file goes in the app's cache dir and its path into MediaProvider.path, so resolving
        // whichever content uri was chosen yields this file.
        MediaProvider.path = writeJpeg(new File(fragment.getActivity().getCacheDir(), "gallery.jpg")).getPath();
        // MediaProvider.query never reads the item id in this uri, so any id would lead to the
        // same path.
        shadowOf(fragment.getActivity()).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertUploadedAndReloaded(fragment);
    }

    @Test
    public void cameraPictureIsUploadedAndReloaded() throws Exception {
        ProfileFragment fragment = open(0);
        ShadowActivity.IntentForResult started = pick(fragment, 0, 100);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The fragment chose this output file itself, and the test writes the JPEG there as a
        // camera app would.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()));
        // The camera result carries no data intent, so the picture can only be found through the
        // output file written above.
        shadowOf(fragment.getActivity()).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertUploadedAndReloaded(fragment);
    }
}
