/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.os.SystemPropertiesWrapper, which only the device's ROM carries.
 * It reads the framework's hidden android.os.SystemProperties.
 */
package com.calvofen.inner.os;

import android.os.SystemProperties;

public class SystemPropertiesWrapper {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
