/*
 * Reads system properties through the inner wrapper as strings, booleans or ints, and turns any
 * failure into the caller's default. Each getter makes one static call: the wrapper's result comes
 * back as is, while anything thrown is logged under one tag and swallowed. Because the catch takes
 * Throwable, errors such as a class that cannot be loaded also fall back to the default.
 */
package com.calvofen.compat.os;

import android.util.Log;

import com.calvofen.inner.os.SystemPropertiesWrapper;

public class SystemPropertiesNative {

    private static final String TAG = "SystemPropertiesNative";

    /**
     * Each getter returns the caller's default when the wrapper throws.
     */
    public static String get(String key, String def) {
        try {
            return SystemPropertiesWrapper.get(key, def);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return def;
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            return SystemPropertiesWrapper.getBoolean(key, def);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return def;
    }

    public static int getInt(String key, int def) {
        try {
            return SystemPropertiesWrapper.getInt(key, def);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return def;
    }
}
