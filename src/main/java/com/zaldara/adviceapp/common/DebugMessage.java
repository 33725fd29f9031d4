package com.zaldara.adviceapp.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Shows a message as a toast, or only writes it to the log.
 */
public class DebugMessage {
    private static final String TAG = "DebugMessage";

    public enum DebugMode {
        LOG,
        TOAST
    }

    public static void show(Context context, String text) {
        show(context, text, DebugMode.TOAST);
    }

    public static void show(Context context, String text, DebugMode mode) {
        Log.d(TAG, text);
        if (mode == DebugMode.TOAST) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
