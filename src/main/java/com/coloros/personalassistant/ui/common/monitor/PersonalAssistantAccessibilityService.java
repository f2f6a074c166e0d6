/*
 * Accessibility service that relays foreground window changes to ForegroundWindowMonitor and
 * publishes its own running state. Its lifecycle sets a static alive flag, which the monitor reads
 * through isAlive, and writes the matching enable value through UserDataHelper. Each
 * window-state-changed event from another package becomes a ComponentName passed to
 * updateDisplayEnable, which notifies display listeners on the main thread.
 */
package com.coloros.personalassistant.ui.common.monitor;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.view.accessibility.AccessibilityEvent;

import com.coloros.personalassistant.provider.UserDataHelper;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.util.StatisticsUtils;

public class PersonalAssistantAccessibilityService extends AccessibilityService {
    /**
     * Static, so the monitor can check the service without a reference to it; true from onCreate
     * until onDestroy.
     */
    private static boolean alive;

    public static boolean isAlive() {
        LogUtil.logInfo("PersonalAssistantAccessibilityService", "PersonalAssistantAccessibilityService isAlive = " + alive);
        return alive;
    }

    public static void setAlive(boolean isAlive) {
        alive = isAlive;
    }

    private void setProviderEnabled(boolean enabled) {
        // The write runs on the pool executor, so it may finish after onCreate or onDestroy
        // returns.
        UserDataHelper.setAccessibilityServiceEnabled(
                getApplicationContext(), enabled);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        LogUtil.logDebug("PersonalAssistantAccessibilityService", "onAccessibilityEvent: "
                + AccessibilityEvent.eventTypeToString(event.getEventType()) + " ,"
                + event.getPackageName());
        // Only window state changes are relayed; every other event type is logged and ignored.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String packageName = (event.getPackageName() != null)
                    ? event.getPackageName().toString() : null;
            String className = (event.getClassName() != null)
                    ? event.getClassName().toString() : null;
            LogUtil.logDebug("PersonalAssistantAccessibilityService",
                    "onAccessibilityEvent TYPE_WINDOW_STATE_CHANGED PackageName = " + packageName + " className = " + className);
            // Building a ComponentName needs both names, so events missing either one are dropped.
            if (packageName == null || className == null) {
                LogUtil.logWarn("PersonalAssistantAccessibilityService",
                        "packageName = " + packageName + ";packageName = " + className);
                return;
            }

            // Ignore our own windows
            if ("com.coloros.personalassistant".equals(packageName)) {
                return;
            }

            try {
                // A non-null cn skips the top-activity lookup in isInAutoHideList and does not
                // re-evaluate the service for that package.
                ComponentName componentName = new ComponentName(packageName, className);
                ForegroundWindowMonitor.getInstance().updateDisplayEnable(componentName);
            } catch (Exception e) {
                // A failure is counted as a statistics event and printed instead of escaping the
                // callback.
                StatisticsUtils.onCommonEvent(this, "crash_accessibility_service");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setAlive(true);
        setProviderEnabled(true);
        LogUtil.logDebug("PersonalAssistantAccessibilityService", "PersonalAssistantAccessibilityService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setAlive(false);
        setProviderEnabled(false);
        LogUtil.logDebug("PersonalAssistantAccessibilityService", "PersonalAssistantAccessibilityService onRealRemoveEnd");
    }
}
