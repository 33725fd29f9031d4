/*
 * Checks e-mail syntax only, using Android's built-in address pattern; empty or null text fails.
 */
package com.zaldara.adviceapp.common;

import android.text.TextUtils;
import android.util.Patterns;

public class TextUtilities {
    public static boolean isValidEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
