/*
 * Stand-in for the phone maker's framework class android.view.OppoWindowManager. The real one asks
 * the window manager to drag the screen content by an animation; off the device there is no such
 * window, so the request is only logged.
 */
package android.view;

import android.os.Bundle;
import android.util.Log;

public class OppoWindowManager {
    private static final String TAG = "OppoWindowManager";

    public void startColorDragWindow(String packageName, int resId, int type, Bundle bundle) {
        Log.i(TAG, "startColorDragWindow " + packageName + " " + resId + " " + type + " "
                + bundle.getInt("density"));
    }
}
