/*
 * Holds device feature flags read from PackageManager and system properties when initFeatures
 * runs. resolutionSwitchSupported stays false until then, so CompatUtil.adjustDensity takes its
 * resolution-switch branch only after that call. The brand check compares two properties
 * case-insensitively with a fixed name, and reads the second only when the first does not match.
 */
package com.coloros.personalassistant.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceFeatureUtil {

    private static boolean resolutionSwitchSupported = false;

    private static boolean isRealmeDevice() {
        boolean isRealme =
                "Realme".equalsIgnoreCase(
                        CompatUtil.getSystemProperty("ro.electronic.label", ""));
        if (!isRealme) {
            isRealme =
                    "Realme".equalsIgnoreCase(
                            CompatUtil.getSystemProperty("ro.product.brand.sub", ""));
        }
        return isRealme;
    }

    public static boolean isResolutionSwitchSupported() {
        return resolutionSwitchSupported;
    }

    public static void initFeatures(Context context) {
        final PackageManager pm = context.getPackageManager();

        //sell-mode support
        pm.hasSystemFeature("oppo.specialversion.exp.sellmode");

        //realme 设备判断
        isRealmeDevice();

        //分辨率切换支持
        resolutionSwitchSupported = pm.hasSystemFeature("oppo.resolutionswitch.feature.support");

        //log switch
        CompatUtil.getSystemBoolean("SceneService.debug", false);
    }
}
