/*
 * Reads a string extra. A null intent or a thrown exception gives an empty string, while an absent
 * key still gives null from getStringExtra.
 */
package com.coloros.personalassistant.util;

import android.content.Intent;

public class IntentUtil {

    public static String getStringExtra(Intent intent, String key) {
        if (null != intent) {
            String value = "";
            try {
                value = intent.getStringExtra(key);
            } catch (Exception e) {
                LogUtil.logDebug("IntentUtil", e.toString());
            }
            return value;
        } else {
            return "";
        }
    }
}
