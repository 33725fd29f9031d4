// Stand-in for the Crashlytics crash-reporting service, which no registry serves: logs exceptions locally.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable t) {
        Log.e("Crashlytics", "Logged exception", t);
    }
}
