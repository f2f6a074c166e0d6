/*
 * Returns the application scale for a Resources object through ResourcesWrapper, logging any
 * Throwable and returning -1 instead of propagating it.
 */
package com.calvofen.compat.content.res;

import android.content.res.Resources;
import android.util.Log;

import com.calvofen.inner.content.res.ResourcesWrapper;

public class ResourcesNative {

    private static final String TAG = "ResourcesNative";

    public static float getCompatApplicationScale(Resources resources) {
        try {
            return ResourcesWrapper.getCompatApplicationScale(resources);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return -1;
    }
}
