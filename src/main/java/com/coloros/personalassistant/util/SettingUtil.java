package com.coloros.personalassistant.util;

import android.content.Context;
import android.provider.Settings;

import com.coloros.personalassistant.BaseApplication;

/**
 * Reads integer settings through the application context. Any Throwable, including a missing
 * context, falls back to defaultValue.
 */
public class SettingUtil {

    /**
     * Get the value from the global settings.
     *
     * @param key          value like {@link Settings.Global}
     * @param defaultValue default value to return.
     * @return the corresponding value, or defaultValue if none.
     */
    public static int getGlobalInt(String key, int defaultValue) {
        // defaultValue is also returned when the key is absent or its value is not an integer.
        int value = defaultValue;

        try {
            final Context context = BaseApplication.getContext();
            value = Settings.Global.getInt(context.getContentResolver(), key, defaultValue);
        } catch (Throwable t) {
            LogUtil.logError("SettingUtils", "getIntFromGlobal() ["
                    + key + "], exception: " + t);
        }

        return value;
    }

    /**
     * Get the value from the secure settings.
     *
     * @param key          value like {@link Settings.Secure}
     * @param defaultValue default value to return.
     * @return the corresponding value, or defaultValue if none.
     */
    public static int getSecureInt(String key, int defaultValue) {
        // Same fallback rules as getGlobalInt, but for secure settings.
        int value = defaultValue;

        try {
            final Context context = BaseApplication.getContext();
            value = Settings.Secure.getInt(context.getContentResolver(), key, defaultValue);
        } catch (Throwable t) {
            LogUtil.logError("SettingUtils", "getIntFromSecure() ["
                    + key + "], exception: " + t);
        }

        return value;
    }
}
