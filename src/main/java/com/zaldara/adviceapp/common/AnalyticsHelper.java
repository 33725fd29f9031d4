package com.zaldara.adviceapp.common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which this build has no account for: events are only
 * written to the log.
 */
public class AnalyticsHelper {
    private static final String TAG = "AnalyticsHelper";

    public enum Category {
        FEED,
        CHAT,
        NOTIFICATION,
        REGISTER
    }

    public static void trackEvent(Context context, Category category, String action) {
        trackEvent(context, category, action, null);
    }

    public static void trackEvent(Context context, Category category, String action, String label) {
        Log.d(TAG, category + " " + action + (label != null ? " " + label : ""));
    }
}
