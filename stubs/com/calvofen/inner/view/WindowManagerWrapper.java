/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.view.WindowManagerWrapper, which
 * only the device's ROM carries. Both densities come from the framework's record of the display.
 */
package com.calvofen.inner.view;

import android.hardware.display.DisplayManagerGlobal;

public class WindowManagerWrapper {
    public static int getInitialDisplayDensity(int displayId) {
        return DisplayManagerGlobal.getInstance().getDisplayInfo(displayId).logicalDensityDpi;
    }

    public static int getBaseDisplayDensity(int displayId) {
        return DisplayManagerGlobal.getInstance().getDisplayInfo(displayId).logicalDensityDpi;
    }
}
