/*
 * Gates log output by a level chosen from the persist.sys.assert.panic property. When the property
 * is true every priority is logged; otherwise only INFO and above. The level is set in the static
 * initializer, and again on each change of the log_switch_type system setting once
 * observeLogSwitch has been called. Each message gets a fixed tag prefix plus the module name and
 * starts with the calling thread's name.
 */
package com.coloros.personalassistant.util;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class LogUtil {
    private static final String PF = "Breeno.PA.";

    public static boolean debug;

    private static int logLevel;

    static {
        initLogLevel();
    }

    public static void logDebug(final String module, final String message) {
        // Log priorities rise from VERBOSE (2) to ERROR (6). With logLevel at INFO (4) this debug
        // call (3) is dropped, while logInfo, logWarn and logError still print.
        if (logLevel <= Log.DEBUG) {
            Log.d(PF + module,
                    "(" + Thread.currentThread().getName() + ")" + message);
        }
    }

    public static void logError(final String module, final String message) {
        if (logLevel <= Log.ERROR) {
            Log.e(PF + module,
                    "(" + Thread.currentThread().getName() + ")" + message);
        }
    }

    public static void logInfo(final String module, final String message) {
        if (logLevel <= Log.INFO) {
            Log.i(PF + module,
                    "(" + Thread.currentThread().getName() + ")" + message);
        }
    }

    private static void initLogLevel() {
        debug = isAssertPanicEnabled();
        Log.w("LogUtils", "oppoRefreshLogSwitch sDebug : " + debug);
        if (debug) {
            logLevel = Log.VERBOSE;
        } else {
            logLevel = Log.INFO;
        }
    }

    /**
     * Calls the hidden SystemProperties.getBoolean by reflection. Any failure is logged and read
     * as false, which selects INFO.
     */
    private static boolean isAssertPanicEnabled() {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method getBoolean = clazz.getDeclaredMethod("getBoolean", String.class, boolean.class);
            Object obj = getBoolean.invoke(clazz, "persist.sys.assert.panic", false);
            if (obj != null) {
                return (Boolean) obj;
            }
        } catch (Exception e) {
            Log.e(PF, "isAssertPanic(): ", e);
        }
        return false;
    }

    public static void observeLogSwitch(final Context context) {
        // The observer is registered with no Handler, so onChange runs on the thread that delivers
        // the notification, not the main thread. Changes to descendant URIs also trigger it.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                initLogLevel();
            }
        };
        context.getContentResolver().
                registerContentObserver(Settings.System.getUriFor("log_switch_type"), true, observer);
    }

    public static void logVerbose(final String module, final String message) {
        if (logLevel <= Log.VERBOSE) {
            Log.v(PF + module,
                    "(" + Thread.currentThread().getName() + ")" + message);
        }
    }

    public static void logWarn(final String module, final String message) {
        if (logLevel <= Log.WARN) {
            Log.w(PF + module,
                    "(" + Thread.currentThread().getName() + ")" + message);
        }
    }
}
