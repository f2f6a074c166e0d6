/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.content.res.ResourcesWrapper, which only the device's ROM carries.
 * It reads the compatibility scale from the framework's Resources.
 */
package com.calvofen.inner.content.res;

import android.content.res.Resources;

public class ResourcesWrapper {
    public static float getCompatApplicationScale(Resources resources) {
        return resources.getCompatibilityInfo().applicationScale;
    }
}
