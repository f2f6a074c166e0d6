/*
 * Reads a display's initial and base density through the inner window manager wrapper for one
 * display id.
 */
package com.calvofen.compat.view;

import android.util.Log;

import com.calvofen.inner.view.WindowManagerWrapper;

public class WindowManagerNative {

    private static final String TAG = "WindowManagerNative";

    /**
     * Both densities are -1 when the wrapper throws.
     */
    public static int getInitialDisplayDensity(int displayId) {
        try {
            return WindowManagerWrapper.getInitialDisplayDensity(displayId);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        // Callers must check for -1 before using the value as a density, because the exception
        // itself is only logged and never rethrown.
        return -1;
    }

    public static int getBaseDisplayDensity(int displayId) {
        try {
            return WindowManagerWrapper.getBaseDisplayDensity(displayId);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return -1;
    }
}
