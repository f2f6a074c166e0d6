/*
 * Asks LockPatternUtilsWrapper whether the lock screen is disabled for a given user, logging any
 * Throwable and falling back to false.
 */
package com.calvofen.compat.internal.widget;

import android.content.Context;
import android.util.Log;

import com.calvofen.inner.internal.widget.LockPatternUtilsWrapper;

public class LockPatternUtilsNative {

    private static final String TAG = "LockPatternUtilsNative";

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private LockPatternUtilsNative() {

    }

    public static boolean isLockScreenDisabled(Context context, int userId) {
        try {
            return LockPatternUtilsWrapper.isLockScreenDisabled(context, userId);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

}
