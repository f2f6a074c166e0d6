/*
 * Holds two activity helpers. One asks the platform's extended activity manager for the top
 * activity's component and returns null when that call throws. The other starts an intent and
 * reports success as a boolean.
 */
package com.coloros.personalassistant.util;

import android.app.Activity;
import android.app.OppoActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PackageUtil {

    public static ComponentName getCurrentTopActivityComponent() {
        LogUtil.logDebug("PackageUtil", "getCurrentTopActivityNameInActivityStack topPackageName = start");
        OppoActivityManager manager = new OppoActivityManager();
        ComponentName topActivityComponentName = null;
        try {
            topActivityComponentName = manager.getTopActivityComponentName();
        } catch (Exception e) {
            LogUtil.logDebug("PackageUtil", "getCurrentTopActivityNameInActivityStack " + e);
        }
        LogUtil.logDebug("PackageUtil", "getCurrentTopActivityComponentName  = " + topActivityComponentName);
        return topActivityComponentName;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean result = false;
        try {
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity,
            // and the flag is added to the caller's own intent. Any exception, such as no matching
            // activity, is logged and gives false.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
            LogUtil.logError("PackageUtil", "startActivitySafely:" + e);
        }
        return result;
    }
}
