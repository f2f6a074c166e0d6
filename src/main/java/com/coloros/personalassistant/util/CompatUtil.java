/*
 * Wraps hidden platform calls for display density and system properties, and picks a path by SDK
 * level. Above Android P it goes through the WindowManagerNative and SystemPropertiesNative
 * wrappers. On P or lower it uses reflection on the framework classes. Each reader absorbs
 * failures and returns -1 for densities or the caller's default for properties. adjustDensity
 * combines these lookups with DeviceFeatureUtil's resolution-switch flag and a secure setting to
 * force a context's resources onto one density.
 */
package com.coloros.personalassistant.util;

import static android.view.Display.DEFAULT_DISPLAY;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;

import com.calvofen.compat.os.SystemPropertiesNative;
import com.calvofen.compat.view.WindowManagerNative;

import java.lang.reflect.Method;

public class CompatUtil {
    private static final String TAG = "CompatibleUtil";

    /**
     * Reads the initial density of the default display from the wrapper. Any exception is logged
     * and becomes -1.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private static int getInitialDensity() {
        int result;
        try {
            result = WindowManagerNative.getInitialDisplayDensity(DEFAULT_DISPLAY);
        } catch (Exception ex) {
            result = -1;
            LogUtil.logError(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Gets the window manager service through WindowManagerGlobal by reflection. A missing class
     * or method, a null service or any invoke failure leaves the result at -1.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static int getInitialDensityReflect() {
        Class windowManagerGlobal = null;
        int result = -1;
        try {
            windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerService = windowManagerGlobal.getMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            Object windowManagerService = getWindowManagerService.invoke(windowManagerGlobal);
            Method getInitialDisplayDensity = null;
            if (windowManagerService != null) {
                getInitialDisplayDensity = windowManagerService.getClass().getMethod("getInitialDisplayDensity", int.class);
                getInitialDisplayDensity.setAccessible(true);
                result = (int) getInitialDisplayDensity.invoke(windowManagerService, DEFAULT_DISPLAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Q and later use the wrapper, and P and older use the reflective path. Both give -1 on
     * failure.
     */
    private static int getDisplayDensity() {
        int result;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            result = getInitialDensity();
        } else {
            result = getInitialDensityReflect();
        }
        return result;
    }

    /**
     * 实现分辨率切换情况dp保持不变的逻辑
     */
    public static void adjustDensity(Context context) {
        // When the resolution-switch flag is set and the secure resolution-adjust setting is 2,
        // the density is the fixed 430. Otherwise it is the initial display density, and a result
        // of -1 returns before the configuration is touched. The chosen value is written into the
        // context's own Resources through updateConfiguration.
        if (context == null) {
            return;
        }

        Configuration configuration = context.getResources().getConfiguration();
        int result;
        if (DeviceFeatureUtil.isResolutionSwitchSupported()) {
            int resolutionType = SettingUtil.getSecureInt("coloros_screen_resolution_adjust", 0);
            if (resolutionType == 2) {
                result = 430;
            } else {
                result = getDisplayDensity();
                if (result == -1) {
                    return;
                }
            }
            configuration.densityDpi = result;
        } else {
            result = getDisplayDensity();
            if (result == -1) {
                return;
            }
            configuration.densityDpi = result;
        }
        context.getResources().updateConfiguration(configuration,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the base density of the default display, or -1 after a logged exception.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private static int getBaseDensity() {
        int result;
        try {
            result = WindowManagerNative.getBaseDisplayDensity(DEFAULT_DISPLAY);
        } catch (Exception ex) {
            result = -1;
            LogUtil.logError(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * 获取offset值缩放后的值
     */
    public static int getNavBarScaledDensity(Context context) {
        // Rescales the navigation bar height from the initial density to the base density and adds
        // 1 after integer division. For example, 126 px with base 480 and initial 420 gives
        // 126*480/420 + 1 = 145. On P and lower, or when any of the three values is not positive,
        // the result is 432 / 3, which is 144. If the navigation_bar_height dimen is missing, its
        // id is 0 and getDimensionPixelSize throws.
        int result = 432 / 3;
        int baseDensity;
        int currentDensity;
        int navBarHeight;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            baseDensity = getBaseDensity();
            currentDensity = getInitialDensity();
            navBarHeight = context.getResources().getDimensionPixelSize(
                    context.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
            if (navBarHeight > 0 && currentDensity > 0 && baseDensity > 0) {
                result = navBarHeight * baseDensity / currentDensity + 1;
            }
        }
        return result;
    }

    /**
     * Reads a string system property. On P and lower the hidden SystemProperties.get is invoked
     * statically by reflection, and any failure returns defaultValue.
     */
    public static String getSystemProperty(String property, String defaultValue) {
        String result;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            result = SystemPropertiesNative.get(property, defaultValue);
        } else {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method get = clazz.getMethod("get", new Class[]{String.class, String.class});
                result = (String) get.invoke(null, new Object[]{property, defaultValue});
            } catch (Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }

    public static void ignore(Object thrownException) {

    }

    /**
     * 记录窗口启动时间
     */
    public static void reportWindowTime(String packageName) {
        // Records the current uptime against a package through a performance class that is looked
        // up by name. When that class is absent, the lookup throws and only a debug line is
        // logged.
        try {
            Class<?> clazz = Class.forName("com.oapm.perftest.bean.StartUpForWindowUtil");
            Method setWindowTime = clazz.getMethod("setWindowTime", new Class[]{String.class, long.class});
            setWindowTime.invoke(null, packageName, SystemClock.uptimeMillis());
        } catch (Exception e) {
            LogUtil.logDebug(TAG, "leakWatch Exception");
        }
    }

    /**
     * Uses the same SDK split as getSystemProperty, for booleans. The reflective result is
     * unboxed, and any failure yields defaultValue.
     */
    public static boolean getSystemBoolean(String property, boolean defaultValue) {
        boolean result;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            result = SystemPropertiesNative.getBoolean(property, defaultValue);
        } else {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getBoolean = clazz.getMethod("getBoolean",
                        new Class[]{String.class, boolean.class});
                result = (Boolean) getBoolean.invoke(null,
                        new Object[]{property, defaultValue});
            } catch (Exception e) {
                result = defaultValue;
            }
        }

        return result;
    }

    /**
     * Integer counterpart of getSystemBoolean. On the reflective path a failure also prints the
     * stack trace before defaultValue is returned.
     */
    public static int getSystemInt(String property, int defaultValue) {
        int result;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            result = SystemPropertiesNative.getInt(property, defaultValue);
        } else {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getInt = clazz.getMethod("getInt", new Class[]{String.class, int.class});
                result = (Integer) getInt.invoke(null, new Object[]{property, defaultValue});
            } catch (Exception e) {
                e.printStackTrace();
                result = defaultValue;
            }
        }
        return result;
    }
}
