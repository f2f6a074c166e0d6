/*
 * Process-wide singleton that tells ToggleCallback listeners, always on the main thread, whether
 * to enable their display: false when the foreground activity's class is in the auto-hide list,
 * index 2 of RomUpdateManager's config lists. init must come first; it prepares an app-switch
 * observer when ColorAppSwitchManager.APP_SWITCH_VERSION is nonzero, otherwise a broadcast
 * receiver, and the first added listener registers that source while removing the last unregisters
 * it. The same checks turn the accessibility service setting on or off by whether the top package
 * is in the list at index 3, and a content observer keeps the accessibilityEnabled cache in step
 * with that setting.
 */
package com.coloros.personalassistant.ui.common.monitor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calvofen.app.ColorAppEnterInfo;
import com.calvofen.app.ColorAppExitInfo;
import com.calvofen.app.ColorAppSwitchConfig;
import com.calvofen.app.ColorAppSwitchManager;
import com.coloros.personalassistant.callback.ToggleCallback;
import com.coloros.personalassistant.core.RomUpdateManager;
import com.coloros.personalassistant.provider.UserDataHelper;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.util.PackageUtil;
import com.coloros.personalassistant.executor.DefaultPoolExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ForegroundWindowMonitor {
    private static final String TAG = "ForegroundWindowMonitor";
    private static final Uri accessibilityEnableUri = Uri.parse(
            "content://com.coloros.sceneservice.scenesprovider/Settings/accessibilitys_service_enable");
    /**
     * Message 100 re-checks the top activity after an app-change broadcast; message 101 drops the
     * setting observer after a delay.
     */
    private static final int MSG_APP_SWITCH = 100;
    private static final int MSG_UNREGISTER_SETTING_OBSERVER = 101;
    private static final ForegroundWindowMonitor instance = new ForegroundWindowMonitor();
    /**
     * Backed by a ConcurrentHashMap, so listeners can be added or removed from any thread while
     * the main thread iterates without ConcurrentModificationException.
     */
    private final Set<ToggleCallback> displayEnableListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private Context context;
    private ColorAppSwitchManager.OnAppSwitchObserver appSwitchObserver;
    private RomAppChangeBroadcastReceiver romAppReceiver;
    /**
     * Set by the first init call with a non-null context; later calls are ignored, so that first
     * context is used for all registrations.
     */
    private boolean initialized = false;
    /**
     * These flags make each register and unregister call idempotent. Each is changed only after
     * the platform call succeeds, except contentObserverRegistered, which is changed before it.
     */
    private boolean appSwitchRegistered;
    private boolean romReceiverRegistered;
    private boolean contentObserverRegistered;
    /**
     * Written on a pool thread by updateAccessibilityEnabled and read by whichever thread calls
     * start or stop, hence volatile. It stays false until the first read completes.
     */
    private volatile boolean accessibilityEnabled;
    /**
     * Bound to the main looper, so both messages and the listener notifications posted through it
     * run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_APP_SWITCH:
                    updateDisplayEnable(null);
                    break;
                case MSG_UNREGISTER_SETTING_OBSERVER:
                    unregisterSettingObserver();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With a null handler, onChange runs directly on the thread that delivers the change; it only
     * starts an asynchronous re-read of the setting.
     */
    private ContentObserver settingObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.logDebug(TAG, "listenAccessibilitysServicEnableSettingValue  onChange ");
            updateAccessibilityEnabled();
        }
    };

    private void unregisterAppSwitchObserver() {
        if (!appSwitchRegistered) {
            return;
        }
        LogUtil.logDebug(TAG, "unregisterAppSwitchObserver");
        try {
            // If this throws, the flag stays true, so a later removal of the last listener tries
            // again.
            ColorAppSwitchManager.getInstance().unregisterAppSwitchObserver(context, appSwitchObserver);
            appSwitchRegistered = false;
        } catch (Throwable th) {
            LogUtil.logError(TAG, "unregisterAppSwitchObserver() exception:" + th);
        }
    }

    private void unregisterRomAppChangeReceiver() {
        if (!romReceiverRegistered) {
            return;
        }
        LogUtil.logDebug(TAG, "unregisterRomAppChangeReceiver");
        try {
            context.unregisterReceiver(romAppReceiver);
            romReceiverRegistered = false;
            // Stopping the service depends on a successful unregister. If unregisterReceiver
            // throws, the flag stays set and the service is left as it is.
            stopAccessibilityService();
        } catch (Throwable th) {
            LogUtil.logDebug(TAG, "unregisterRomAppChangeReceiver Exception");
        }
    }

    private void updateAccessibilityEnabled() {
        DefaultPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The provider query runs on the pool thread, and the volatile field makes the
                // result visible to other threads.
                accessibilityEnabled = UserDataHelper.isAccessibilityServiceEnabled(context);
                LogUtil.logDebug(TAG, "updateAccessibilitysServicEnableSettingValue  enable " + accessibilityEnabled);
            }
        });
    }

    /**
     * Example with list 3 = [A]: package A starts the service, package B stops it, and an empty
     * name stops it. With no config lists or an empty list 3, the current state is left unchanged.
     */
    private void enableAccessibilityServiceForPackage(String packageName) {
        if (RomUpdateManager.getConfigLists().size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            enableAccessibilityService(false);
            return;
        }
        LogUtil.logDebug(TAG, "enableAccessibilityService packageName = " + packageName);
        ArrayList<String> accessibilityServiceList = RomUpdateManager.getConfigLists()
                .get(3);
        if (accessibilityServiceList == null || accessibilityServiceList.size() == 0) {
            return;
        }
        enableAccessibilityService(accessibilityServiceList.contains(packageName));
    }

    private void enableAccessibilityService(boolean enable) {
        LogUtil.logDebug(TAG, "enableAccessibilityService  = " + enable);
        if (enable) {
            startAccessibilityService();
        } else {
            stopAccessibilityService();
        }
    }

    public static ForegroundWindowMonitor getInstance() {
        return instance;
    }

    /**
     * With cn null (the broadcast path), the top activity is looked up and the accessibility
     * service is re-evaluated for its package. A cn supplied by the accessibility service is only
     * matched against the list.
     */
    private boolean isInAutoHideList(ComponentName cn) {
        if (RomUpdateManager.getConfigLists().size() == 0) {
            return false;
        }
        ArrayList<String> autoHideList = RomUpdateManager.getConfigLists()
                .get(2);
        if (autoHideList == null || autoHideList.size() == 0) {
            return false;
        }
        boolean fromTopActivity = false;
        if (cn == null) {
            cn = PackageUtil.getCurrentTopActivityComponent();
            fromTopActivity = true;
        }
        String name = (cn == null) ? null : cn.getClassName();
        String packageName = (cn != null) ? cn.getPackageName() : null;
        if (fromTopActivity) {
            enableAccessibilityServiceForPackage(packageName);
        }
        // Matching uses the activity class name, not the package name.
        boolean inList = autoHideList.contains(name);
        LogUtil.logDebug(TAG, "isInAutoHideList    bRet = " + inList + " name = " + name);
        return inList;
    }

    /**
     * type picks which config list to check. The service is re-evaluated for the top package only
     * when that list is non-empty, because the method returns earlier otherwise.
     */
    private boolean isInForbiddenList(int type) {
        if (RomUpdateManager.getConfigLists().size() == 0) {
            return false;
        }
        ArrayList<String> forbiddenList = RomUpdateManager.getConfigLists().get(type);
        if (forbiddenList == null || forbiddenList.size() == 0) {
            return false;
        }
        ComponentName cn = PackageUtil.getCurrentTopActivityComponent();
        String name = (cn == null) ? null : cn.getClassName();
        String packageName = (cn != null) ? cn.getPackageName() : null;
        boolean inList = forbiddenList.contains(name);
        enableAccessibilityServiceForPackage(packageName);
        LogUtil.logDebug(TAG, "isInForbiddenList type = " + type + "  bRet = " + inList + " name = " + name);
        return inList;
    }

    private boolean isNewAppSwitch() {
        // Evaluated on every call; init, add and remove each consult it to choose between the
        // app-switch observer and the broadcast receiver.
        boolean newAppSwitch = (ColorAppSwitchManager.APP_SWITCH_VERSION != 0);
        LogUtil.logDebug(TAG, "newAppSwitch = " + newAppSwitch);
        return newAppSwitch;
    }

    private void notifyDisplayEnableChanged(final boolean enabled) {
        LogUtil.logDebug(TAG, "notifyDisplayEnableChanged enabled:" + enabled);
        // Posted rather than called directly, so listeners run on the main thread, in the order
        // the notifications were made.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ToggleCallback listener : displayEnableListeners) {
                    if (listener != null) {
                        listener.onToggle(enabled);
                    }
                }
            }
        });
    }

    /**
     * Requires init in app-switch mode first, since appSwitchObserver is created there.
     */
    private void registerAppSwitchObserver() {
        if (appSwitchRegistered) {
            return;
        }
        LogUtil.logDebug(TAG, "registerAppSwitchObserver");
        ColorAppSwitchConfig appSwitchConfig = new ColorAppSwitchConfig();
        ArrayList<String> autoHideList = RomUpdateManager.getConfigLists()
                .get(2);
        // The list is copied into a new List; when it is null, the observer is registered with an
        // empty config.
        if (autoHideList != null) {
            appSwitchConfig.addAppConfig(1,
                    Arrays.asList(autoHideList.toArray(new String[0])));
        }

        try {
            ColorAppSwitchManager.getInstance().registerAppSwitchObserver(context, appSwitchObserver, appSwitchConfig);
            appSwitchRegistered = true;
        } catch (Throwable th) {
            LogUtil.logError(TAG, "registerAppSwitchObserver() exception:" + th);
        }
    }

    /**
     * Requires init in broadcast mode first, which creates romAppReceiver.
     */
    private void registerRomAppChangeReceiver() {
        if (romReceiverRegistered) {
            return;
        }
        LogUtil.logDebug(TAG, "registerRomAppChangeReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("oppo.intent.action.ROM_APP_CHANGE");

        try {
            context.registerReceiver(romAppReceiver, filter);
            romReceiverRegistered = true;
        } catch (Throwable th) {
            LogUtil.logError(TAG, "registerAppSwitchObserver() exception:" + th);
        }
    }

    private void startAccessibilityService() {
        LogUtil.logDebug(TAG, "startPersonalAssistantAccessibilityService PA");
        // Writes the enable setting when the cache says disabled or the service is not running.
        // The observer is registered first, so the resulting change refreshes the cache. If both
        // say enabled, nothing happens.
        if (!accessibilityEnabled
                || !PersonalAssistantAccessibilityService.isAlive()) {
            registerSettingObserver();
            UserDataHelper.setAccessibilityServiceEnabled(context, true);
        }
    }

    private void stopAccessibilityService() {
        LogUtil.logDebug(TAG, "stopPersonalAssistantAccessibilityService  PA");
        // Returns early only when the cache says disabled and the service is not running; if
        // either is still on, a disable write follows.
        if (!accessibilityEnabled
                && !PersonalAssistantAccessibilityService.isAlive()) {
            return;
        }
        // Stop observing the setting a second later, after the disable has been written
        handler.sendEmptyMessageDelayed(MSG_UNREGISTER_SETTING_OBSERVER, 1000);
        UserDataHelper.setAccessibilityServiceEnabled(context, false);
    }

    private void unregisterSettingObserver() {
        if (!contentObserverRegistered) {
            return;
        }
        try {
            // Cleared before the call, so an unregister that throws is not retried.
            contentObserverRegistered = false;
            context.getContentResolver().unregisterContentObserver(settingObserver);
        } catch (Throwable th) {
            LogUtil.logError(TAG, "unregisterContentObserver() exception:" + th);
        }
    }

    public void addDisplayEnableListener(ToggleCallback listener) {
        if (listener == null) {
            return;
        }
        LogUtil.logDebug(TAG, "addDisplayEnableListener listener:" + listener);
        // Registration repeats on every add, but the registered flags make it a no-op after the
        // first success.
        if (isNewAppSwitch()) {
            registerAppSwitchObserver();
        } else {
            registerRomAppChangeReceiver();
        }

        // The set ignores duplicates, so adding the same listener twice leaves one entry and one
        // callback per notification.
        displayEnableListeners.add(listener);
        LogUtil.logDebug(TAG, "addDisplayEnableListener listener:" + listener + " size:" + displayEnableListeners.size());
    }

    public void updateDisplayEnable(ComponentName cn) {
        // Inverted: a class in the auto-hide list disables the display. A matching cn posts
        // onToggle(false) to each listener; a non-matching one posts true.
        notifyDisplayEnableChanged(!isInAutoHideList(cn));
    }

    /**
     * Uses config list 0; an empty or missing config reports not forbidden.
     */
    public boolean isCurrentAppForbidden() {
        return isInForbiddenList(0);
    }

    void registerSettingObserver() {
        // Cancels any pending delayed unregistration, so a start within a second of a stop keeps
        // the observer registered.
        if (handler.hasMessages(MSG_UNREGISTER_SETTING_OBSERVER)) {
            handler.removeMessages(MSG_UNREGISTER_SETTING_OBSERVER);
        }
        if (contentObserverRegistered) {
            return;
        }
        try {
            contentObserverRegistered = true;
            // notifyForDescendants is false, so only changes to this exact setting URI trigger
            // onChange.
            context.getContentResolver().registerContentObserver(accessibilityEnableUri, false, settingObserver);
        } catch (Throwable th) {
            LogUtil.logError(TAG, "registerContentObserver() exception:" + th);
        }
    }

    public void removeDisplayEnableListener(ToggleCallback listener) {
        if (listener != null) {
            displayEnableListeners.remove(listener);
        }
        LogUtil.logDebug(TAG, "removeDisplayEnableListener listener:" + displayEnableListeners.size());
        // Runs even when listener is null. The source is dropped only once no listeners remain,
        // and in broadcast mode that also stops the accessibility service.
        if (displayEnableListeners.isEmpty()) {
            if (isNewAppSwitch()) {
                unregisterAppSwitchObserver();
            } else {
                unregisterRomAppChangeReceiver();
            }
        }
    }

    public void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        this.context = context;
        // Writes disabled when the service is not running, so the stored value starts out matching
        // the service state.
        if (!PersonalAssistantAccessibilityService.isAlive()) {
            UserDataHelper.setAccessibilityServiceEnabled(this.context, false);
        }
        if (isNewAppSwitch()) {
            appSwitchObserver = new ColorAppSwitchManager.OnAppSwitchObserver() {
                @Override
                public void onActivityEnter(ColorAppEnterInfo colorAppEnterInfo) {
                    if (colorAppEnterInfo != null) {
                        notifyDisplayEnableChanged(false);
                    }
                }

                @Override
                public void onActivityExit(ColorAppExitInfo colorAppExitInfo) {
                }

                @Override
                public void onAppEnter(ColorAppEnterInfo colorAppEnterInfo) {

                }

                @Override
                public void onAppExit(ColorAppExitInfo colorAppExitInfo) {

                }
            };
        } else if (romAppReceiver == null) {
            romAppReceiver = new RomAppChangeBroadcastReceiver();
        }
        // Seeds the accessibilityEnabled cache asynchronously.
        updateAccessibilityEnabled();
    }

    private class RomAppChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.logDebug(TAG, "RomAppChangeBroadcastReceiver action:" + action);
            if ("oppo.intent.action.ROM_APP_CHANGE".equals(action)) {
                // Coalesces bursts: if a check is already queued, further broadcasts add nothing,
                // so several app changes before the main thread runs lead to one top-activity
                // check.
                if (handler.hasMessages(MSG_APP_SWITCH)) {
                    return;
                }
                handler.sendEmptyMessage(MSG_APP_SWITCH);
            }
        }
    }
}
