/*
 * Static helpers that read and write key/value settings through a content resolver, plus one
 * Secure system setting. A read queries a single key and returns its value string or null. A write
 * tries an update first and inserts when no row changed. The public setter runs that write on a
 * pool executor, so callers do not block. The accessibility helpers use the provider at
 * sceneSettingsUri, not this app's own provider.
 */
package com.coloros.personalassistant.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.executor.DefaultPoolExecutor;

public class UserDataHelper {
    private static final Uri settingsUri = Uri.parse(
            "content://com.coloros.personalassistant/settings");
    private static final Uri sceneSettingsUri = Uri.parse(
            "content://com.coloros.sceneservice.scenesprovider/Settings");

    public static boolean isScreenAssistantDisabled() {
        // A missing setting counts as 0, so the screen assistant is treated as enabled unless the
        // value is set and nonzero.
        return Settings.Secure.getInt(BaseApplication.getContext().getContentResolver(),
                "disable_assistant_screen", 0) != 0;
    }

    /**
     * Returns null when context or resolver is null, when no row matches, or when the query
     * throws. Otherwise it returns the first matching row's value, column 1 of the key/value
     * projection.
     */
    private static String querySettingValue(Context context, Uri uri, String key) {
        String[] projection = new String[]{"key", "value"};
        String[] selectionArgs = new String[]{key};
        String value = null;
        if (context == null) {
            return value;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return value;
        }
        try (Cursor cursor = contentResolver.query(uri, projection, "key=?",
                selectionArgs, null)) {
            if (cursor != null && cursor.moveToNext()) {
                value = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        if (context != null) {
            String result = querySettingValue(context, sceneSettingsUri, "accessibilitys_service_enable");
            // Only the exact string "true" counts; null, "false" or any other text gives false.
            if ("true".equals(result)) {
                return true;
            }
        }
        return false;
    }

    private static void saveSetting(Context context, Uri uri,
                                    String key, String value) {
        String[] selectionArgs = new String[]{key};
        if (context == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Acts as an upsert. Example: key "k" with no row gives update result 0 and then one
        // insert; with a row present, the update alone rewrites it.
        try {
            result = contentResolver.
                    update(uri, values, "key=?", selectionArgs);
            // No existing row for the key: add one
            if (result <= 0) {
                contentResolver.insert(uri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAccessibilityServiceEnabled(
            Context context, final boolean enabled) {
        if (context == null) {
            return;
        }
        // The write happens on the pool after this method returns, and callers get no result
        // telling whether it succeeded.
        DefaultPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("UserDataHelper", "setPAAccessibilityServiceEnable PA = " + enabled);
                String value = enabled ? "true" : "false";
                saveSetting(context, sceneSettingsUri, "accessibilitys_service_enable", value);
            }
        });
    }
}
