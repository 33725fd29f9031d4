/*
 * Static helpers for an Android client that format times, build category lists, load and transform
 * images, and run session and status actions. The time helpers funnel through getLocalDate and
 * getDate, which read server timestamps as UTC. Category lists come from LocalStorage through
 * getCategories and getCategoryImageItems, and getCategoriesOnlineImageItems joins them with
 * per-category online counts. Most methods are stateless; the only shared mutable state is the one
 * static MediaPlayer reused by every chat-sound call.
 */
package com.zaldara.adviceapp.common;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.StartActivity;
import com.zaldara.adviceapp.adapters.items.Category;
import com.zaldara.adviceapp.adapters.items.ImageItem;
import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.fragments.TextFragment;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.User;
import com.zaldara.adviceapp.models.request.UserStatusRequest;
import com.zaldara.adviceapp.models.response.CategoryOnline;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;

public class Utilities {
    /**
     * Unit suffixes appended by getAbbreviatedTimeSpan to a whole-number count, giving results
     * such as "3d" or "2w".
     */
    private static final String ABBR_DAY = "d";
    private static final String ABBR_HOUR = "h";
    private static final String ABBR_MINUTE = "m";
    private static final String ABBR_WEEK = "w";
    private static final String ABBR_YEAR = "y";

    /**
     * Created lazily on the first sound request and kept for the process, so later calls reuse the
     * same player and the Context passed on that first call.
     */
    private static MediaPlayer mp;

    private static final String TAG = "Utilities";

    /**
     * Each posted runnable calls its own callback. new Handler() binds to the calling thread's
     * Looper, so this must be called from a thread that has one, such as the main thread.
     */
    public static void performDelayed(CallbackInterface callback, int timeoutInSeconds){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback always receives null, so it only signals that the delay has passed.
                callback.onComplete(null);
            }
        }, timeoutInSeconds * 1000);
    }

    public static String getFacebookUserImageUrl(String userId) {
        return String.format("https://graph.facebook.com/%s/picture?type=large", userId);
    }

    /**
     * Returns the asset's lines joined with no separators, because readLine drops line
     * terminators. On any read error it returns whatever was appended so far, which may be an
     * empty string.
     */
    public static String getAssetFileContents(String fileName, Context context) {
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;

        StringBuilder returnString = new StringBuilder();
        try {
            fIn = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line;
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return returnString.toString();
    }

    /**
     * Returns the first matching index, or -1. A null needle never matches, but a null element in
     * haystack throws a NullPointerException.
     */
    public static int indexOf(String[] haystack, String needle) {
        for (int i = 0; i < haystack.length; i++)
            if (haystack[i].equals(needle))
                return i;
        return -1;
    }

    public static Category[] getCategories(Context context) {
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getCategories();
    }

    /**
     * Builds one ImageItem per stored category, in the same order, carrying its id and name.
     */
    public static ImageItem[] getCategoryImageItems(Context context) {
        Category[] categories = Utilities.getCategories(context);
        ImageItem[] items = new ImageItem[categories.length];
        for (int i=0; i<categories.length; i++)
            items[i] = new ImageItem(categories[i].categoryId, categories[i].categoryName);
        return items;
    }

    /**
     * Returns true only when this device's ANDROID_ID equals the one fixed value compared below.
     */
    public static boolean isTestDevice(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id.equals("5f509249c1a6b819");
    }

    public static Date getDate(String time) {
        // The server's times are UTC, so the text is read in UTC.
        // Unparseable input makes this return null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            // parse(String) reads from the start of the text and need not use all of it, so
            // trailing text after the seconds, such as fractions or a zone suffix, is ignored.
            date = simpleDateFormat.parse(time);
        } catch (Exception exception) {
        }
        return date;
    }

    /**
     * Delegates to getDate, so the result is the same UTC-parsed instant. A Date has no zone of
     * its own; local display comes later, at format time.
     */
    public static Date getLocalDate(String time) {
        return getDate(time);
    }

    /**
     * An unparseable time gives a null date, and the NullPointerException from date.getTime() is
     * caught, so the method returns "Invalid time". Spans are rounded to the second, so very
     * recent times read as seconds ago.
     */
    public static String getTimeAgo(String createTime) {
        String timeAgo = "Invalid time";
        try {
            Date date = Utilities.getLocalDate(createTime);
            long now = System.currentTimeMillis();
            CharSequence spannable = DateUtils.getRelativeTimeSpanString(
                    date.getTime(), now, DateUtils.SECOND_IN_MILLIS);
            timeAgo = spannable.toString();
        } catch (Exception exception) {
        }
        return timeAgo;
    }

    /**
     * The time must be parseable: a null date from getLocalDate throws from getTime() here, and
     * nothing in this method catches it.
     */
    public static String getAbbreviatedTimeSpan(String createTime) {
        Date date = Utilities.getLocalDate(createTime);
        long thenTime = date.getTime(), span;
        long nowTime = System.currentTimeMillis();
        // Clamping to zero makes a time slightly in the future, for example from clock skew, read
        // as "0m" rather than a negative count.
        span = Math.max(nowTime - thenTime, 0);
        // The largest unit that fits wins, and the count is truncated. For example, 90 minutes is
        // 5,400,000 ms, which divides by 3,600,000 to give "1h". Ten days falls in the week branch
        // and gives "1w".
        if (span >= DateUtils.YEAR_IN_MILLIS)
            return ((span / DateUtils.YEAR_IN_MILLIS) + ABBR_YEAR);
        else if (span >= DateUtils.WEEK_IN_MILLIS)
            return ((span / DateUtils.WEEK_IN_MILLIS) + ABBR_WEEK);
        else if (span >= DateUtils.DAY_IN_MILLIS)
            return ((span / DateUtils.DAY_IN_MILLIS) + ABBR_DAY);
        else if (span >= DateUtils.HOUR_IN_MILLIS)
            return ((span / DateUtils.HOUR_IN_MILLIS) + ABBR_HOUR);
        else
            return ((span / DateUtils.MINUTE_IN_MILLIS) + ABBR_MINUTE);
    }

    /**
     * Returns the zone's standard offset in milliseconds. getRawOffset excludes daylight saving,
     * so during summer time it differs from the actual offset.
     */
    public static long getTimeZoneOffset() {
        Calendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        return timeZone.getRawOffset();
    }

    /**
     * The letter is the first character, or empty for a null or empty name. The color is keyed on
     * String.valueOf(categoryName), so a null name still maps to one consistent color, the one for
     * the text "null".
     */
    public static Drawable getCategoryIcon(String categoryName) {
        String str = "";
        if (categoryName != null && !categoryName.isEmpty())
            str = categoryName.substring(0, 1);
        ColorGenerator generator = ColorGenerator.DEFAULT;
        int colorCode = generator.getColor(String.valueOf(categoryName));
        return TextDrawable.builder().buildRound(str, colorCode);
    }

    /**
     * Java's % keeps the sign of the hash, so a negative hashCode gives -1 to -3 and falls through
     * to GREEN. For example, a hash of -5 gives -1.
     */
    private static int getColorCode(String str) {
        switch (str.hashCode() % 4) {
            case 0:
                return Color.RED;
            case 1:
                return Color.BLUE;
            case 2:
                return Color.YELLOW;
        }
        return Color.GREEN;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Labels each category with its online count, defaulting to 0 when the server sent no entry
     * for it. A category named "Love" with count 3 becomes "Love (3 online)". The labels overwrite
     * item.name in the freshly built items.
     */
    public static ImageItem[] getCategoriesOnlineImageItems(Context context, CategoryOnline[] categoryOnlines) {
        ImageItem[] items = getCategoryImageItems(context);
        Map<Integer, Integer> userCountMap = getUserOnlineMap(categoryOnlines);
        for (int i=0; i<items.length; i++)  {
            ImageItem item = items[i];
            Integer userCount = userCountMap.get(item.id);
            String displayText = String.format("%s (%d online)", item.name, userCount != null ? userCount : 0);
            item.name = displayText;
        }
        return items;
    }

    /**
     * If two entries share a categoryId, the later one's count replaces the earlier one.
     */
    private static Map<Integer, Integer> getUserOnlineMap(CategoryOnline[] categoryOnlines) {
        Map<Integer, Integer> userCountMap = new HashMap<Integer, Integer>();
        for (CategoryOnline categoryOnline : categoryOnlines) {
            userCountMap.put(categoryOnline.categoryId, categoryOnline.userCount);
        }
        return userCountMap;
    }

    /**
     * Counts down from a fixed 180 seconds. With 45 elapsed, 135 remain, giving 2 minutes and 15
     * seconds, shown as "02:15". Past 180 the values go negative, and getDoubleDigit shows them as
     * "00:00"; for example, 200 elapsed gives -20 seconds.
     */
    public static String getTimeRemainingString(int timeElapsedInSeconds) {
        int timeRemaining = 180 - timeElapsedInSeconds;
        int minutes = timeRemaining / 60;
        int seconds = timeRemaining % 60;
        return String.format("%s:%s", getDoubleDigit(minutes), getDoubleDigit(seconds));
    }

    /**
     * Negatives become "00", 0 to 9 gain a leading zero, and 10 or more are returned as they are,
     * so 125 stays "125".
     */
    private static String getDoubleDigit(int number) {
        if (number < 0)
            number = 0;
        if (number == 0)
            return "00";
        else if (number >= 10)
            return String.valueOf(number);
        else
            return "0" + number;
    }

    public static void updateUserStatus(final Context context, Enums.UserStatus status) {
        final LocalStorage localStorage = new LocalStorage(context);
        // The status is stored before the request is sent. Both callbacks only log, and they read
        // the status back from storage, so they show the latest stored value, which may come from
        // a later call.
        localStorage.setLastKnownUserStatus(status);
        UserStatusRequest userStatusRequest = new UserStatusRequest(status);
        ApiClient.put(context, "users/status", userStatusRequest, new MyHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                DebugMessage.show(context, "status_updated " + localStorage.getLastKnownUserStatus().status,
                            DebugMessage.DebugMode.LOG);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugMessage.show(context, "status_update_failed " + localStorage.getLastKnownUserStatus().status,
                        DebugMessage.DebugMode.LOG);
            }
        });
    }

    /**
     * The order runs from chat session teardown, through clearing local data and cancelling the
     * polling alarm, to restarting at StartActivity.
     */
    public static void logout(Context context) {
        // de-authenticate the client from Layer
        LayerClientHelper.layerClient.deauthenticate();
        LayerClientHelper.layerClient.disconnect();
        // clear local data
        LocalStorage localStorage = new LocalStorage(context);
        localStorage.clearAll();
        // cancel online poll alarm
        new Alarms(context).cancelAlarm(Alarms.AlarmType.POLL_ONLINE);
        // close all activities
        Intent intent = new Intent(context, StartActivity.class);
        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TASK, which only takes
        // effect together with NEW_TASK, removes every existing activity in the task, so Back
        // cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns whole seconds since the epoch, truncating the milliseconds, so 1,500 ms gives 1. The
     * time must be parseable, or getTime() throws on the null date.
     */
    public static long getAfterTimestamp(String lastUpdateTime) {
        Date date = getLocalDate(lastUpdateTime);
        return (date.getTime() / 1000);
    }

    public static void setFlagsToClearActivityStack(Intent intent) {
        // setFlags replaces any flags the intent already had instead of adding to them.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Uppercases the first non-whitespace character of the text and the first one after each
     * period, so "hi. there" becomes "Hi. There". Every period triggers this, including those
     * inside "e.g." or "3.5".
     */
    public static String capitalizeSentence(String text) {
        StringBuilder sb = new StringBuilder(text);
        boolean capitalizeNext = true;
        for (int pos = 0; pos < sb.length(); pos++) {
            if (sb.charAt(pos) == '.')
                capitalizeNext = true;
            else if (capitalizeNext && !Character.isWhitespace(sb.charAt(pos))) {
                sb.setCharAt(pos, Character.toUpperCase(sb.charAt(pos)));
                capitalizeNext = false;
            }
        }
        return sb.toString();
    }

    public static String getFormattedDuration(long recordingDuration) {
        // The (int) cast applies to recordingDuration before the division. For 125,000 ms, seconds
        // are 125 % 60 = 5 and minutes are 2, giving "2:05", with minutes left unpadded.
        int seconds = (int) recordingDuration / 1000 % 60 ;
        int minutes = (int) recordingDuration / (1000*60);
        return String.format("%s:%s", minutes+"", getDoubleDigit(seconds));
    }

    public static void setupSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout,
                                               SwipeRefreshLayout.OnRefreshListener swipeRefreshListener) {
        // The swipe progress indicator cycles through these three colors.
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.accent, R.color.accent_lightest);
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
    }

    public static void goToRateTheApp(Context context) {
        // Tries the store app's market scheme first. The catch falls back to the store's web page
        // when no app handles that URI.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static BitmapDrawable flip(BitmapDrawable d) {
        Matrix m = new Matrix();
        // A scale of -1 on x mirrors the bitmap horizontally around its left edge. createBitmap
        // then shifts the result back so it fills the same width and height.
        m.preScale(-1, 1);
        Bitmap src = d.getBitmap();
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
        // Marks the mirrored bitmap as the baseline density.
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return new BitmapDrawable(dst);
    }

    public static TextFragment getTextFragment(String type) {
        TextFragment textFragment = TextFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(TextFragment.EXTRA_TYPE, type);
        textFragment.setArguments(bundle);
        return textFragment;
    }

    /**
     * getRawX and getRawY are screen coordinates, so the view's local drawing rectangle is first
     * moved to its on-screen position before the containment test.
     */
    public static boolean motionWithViewBounds(View view, MotionEvent event) {
        Rect rect = new Rect();
        int[] location = new int[2];

        // get the view's visible rectangle
        view.getDrawingRect(rect);
        view.getLocationOnScreen(location);

        // offset the rectangle by the view's screen location
        rect.offset(location[0], location[1]);

        // check if the motion event was within the view bounds
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * The pixel value is truncated, not rounded. For example, 1 dp at density 2.625 gives 2 px,
     * and 10 dp at 1.5 gives 15.
     */
    public static int convertDpToPx(Context context, float dp){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return (int) px;
    }

    public static int getIntValue(long value) {
        // The mask keeps only the low 28 bits, so the result is always between 0 and 268,435,455.
        // Values that differ only above bit 27 collapse to the same int; for example, 0x10000005
        // gives 5.
        return (int) (0xfffffffL & value);
    }

    public static int getIntValue(String value) {
        return value.hashCode();
    }

    public static void dismissNotification(Context context, long postId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a notification posted under the same id derived by getIntValue(long) is cancelled.
        notificationManager.cancel(Utilities.getIntValue(postId));
    }

    /**
     * Builds an android.resource URI from the package name and the numeric resource id, for APIs
     * that need a Uri rather than a resource id.
     */
    public static Uri getUriFromResourceId(Context context, int resId) {
        return Uri
                .parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + context.getPackageName() + "/" + resId);
    }

    /**
     * Writes a JPEG at quality 90 into a folder on external storage, replacing any file with the
     * same name. Any failure makes the method return null. The result of mkdirs is not checked, so
     * a missing folder shows up only as the write failing.
     */
    public static File saveBitmap(Bitmap bitmap, String filename) {
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Counsel";
        File dir = new File(file_path);
        if(!dir.exists())
            dir.mkdirs();
        File file = new File(dir, filename + ".jpg");
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    public static String getProfileImageUrl(long creatorUserId) {
        // Logs the URL under the "Profile" tag, then asks ApiClient again for the value it
        // returns.
        Log.i("Profile", ApiClient.getProfileImageUrl(creatorUserId));
        return ApiClient.getProfileImageUrl(creatorUserId);
    }

    /**
     * The default profile drawable is shown while the image loads and also when it fails.
     */
    public static void loadUserImage(Context context, ImageView ivUserThumb, long userId) {
        Picasso.with(context).load(getProfileImageUrl(userId))
                .placeholder(R.drawable.default_profile)
                .error(R.drawable.default_profile)
                .into(ivUserThumb);
    }

    public static void loadUserImageFromServer(Context context, ImageView ivUserThumb, long userId) {
        // NO_CACHE makes Picasso skip both reading and storing this image in its memory cache, so
        // a changed profile picture is fetched again rather than served from memory.
        Picasso.with(context).load(getProfileImageUrl(userId))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.default_profile)
                .error(R.drawable.default_profile)
                .into(ivUserThumb);
    }

    /**
     * Here id is a drawable resource id, loaded with no placeholder or error image.
     */
    public static void loadUserImageLocal(Context context, ImageView ivUserThumb, int id) {
        Picasso.with(context).load(id).into(ivUserThumb);
    }

    public static User getCurrentUser(Context context) {
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getUser();
    }

    public static String getShareURL(long answerId) {
        return "http://share.example/" + answerId;
    }

    public static String getSafeSubstring(String message, int maxLength) {
        // A message longer than maxLength is cut back to its last space. For "hello world foo" with
        // 8, "hello wo" becomes "hello...". With no space after index 0, the hard cut is returned
        // without "...".
        String substring = message.substring(0, Math.min(maxLength, message.length()));
        // A message no longer than maxLength is returned unchanged, and a negative maxLength makes
        // substring throw.
        if (message.length() > maxLength) {
            int lastSpaceIndex = substring.lastIndexOf(' ');
            if (lastSpaceIndex > 0)
                substring = substring.substring(0, lastSpaceIndex) + "...";
        }
        return substring;
    }

    public static String urlEncode(String s) {
        String encoded = "";
        try {
            // This is form encoding, so spaces become '+' rather than "%20". On failure the method
            // logs the error to Crashlytics and returns an empty string.
            encoded = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(new Exception("SHARE_CONTENT_HANDLER", e));
        }
        return encoded;
    }

    public static void playNewChatReceivedSound(Context context) {
        // If create returns null, the player stays null and the next call tries to create it
        // again.
        if(mp == null)
            mp = MediaPlayer.create(context, R.raw.complete);
        try {
            if (mp != null) {
                // A sound that is still playing is restarted from the beginning instead of being
                // layered over itself. Any exception from the player is swallowed, so a failure is
                // silent.
                if (mp.isPlaying()) {
                    mp.pause();
                    mp.seekTo(0);
                    mp.start();
                } else {
                    mp.start();
                }
            }
        } catch (Exception e) {}
    }

    public static Bitmap blurImage(Context context, Bitmap image) {
        // 25 is the upper limit that ScriptIntrinsicBlur accepts for its radius.
        final float BLUR_RADIUS = 25f;
        if (image == null)
            return null;
        Bitmap outputBitmap = null;
        try {
            outputBitmap = Bitmap.createBitmap(image);

            final RenderScript renderScript = RenderScript
                    .create(context);
            Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
            Allocation tmpOut = Allocation
                    .createFromBitmap(renderScript, outputBitmap);
            // Below API 17 the blur step is skipped and the output is copied back without
            // blurring.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(
                        renderScript, Element.U8_4(renderScript));
                theIntrinsic.setRadius(BLUR_RADIUS);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
                theIntrinsic.destroy();
            }
            tmpOut.copyTo(outputBitmap);
            tmpIn.destroy();
            tmpOut.destroy();
            renderScript.destroy();

        } catch (Exception e) {
            // Any RenderScript failure returns the original, unblurred bitmap, so callers always
            // get a usable image for non-null input.
            outputBitmap = image;
        }
        return outputBitmap;
    }

    /**
     * Returns the platform's ANDROID_ID as given by Settings.Secure.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
