/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.internal.widget.LockPatternUtilsWrapper, which only the device's ROM carries.
 * It asks the framework's LockPatternUtils.
 */
package com.calvofen.inner.internal.widget;

import android.content.Context;

import com.android.internal.widget.LockPatternUtils;

public class LockPatternUtilsWrapper {
    public static boolean isLockScreenDisabled(Context context, int userId) {
        return new LockPatternUtils(context).isLockScreenDisabled(userId);
    }
}
