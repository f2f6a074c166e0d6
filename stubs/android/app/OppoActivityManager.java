/*
 * Stand-in for the phone maker's framework class android.app.OppoActivityManager, which the
 * device's ROM provides. The top activity comes from the framework's own task list; the
 * control-centre call has no counterpart off the device and is only logged.
 */
package android.app;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class OppoActivityManager {
    private static final String TAG = "OppoActivityManager";

    public ComponentName getTopActivityComponentName() {
        ActivityManager am = (ActivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }

    public void handleAppFromControlCenter(String packageName, int uid) {
        Log.i(TAG, "handleAppFromControlCenter " + packageName + " " + uid);
    }
}
