/*
 * Process-wide font cache keyed by file name under assets/fonts, so each typeface is read from
 * assets once and then shared.
 */
package com.zaldara.adviceapp.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from assets/fonts/<name>.ttf once and keeps it.
 */
public class Typefaces {
    private static final String DEFAULT_FONT = "Roboto-Regular";
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Synchronized so that concurrent callers cannot both miss the cache and load the same font
     * twice.
     */
    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            cache.put(name, typeface);
        }
        return typeface;
    }

    public static Typeface getDefaultTypeface(Context context) {
        return get(context, DEFAULT_FONT);
    }
}
