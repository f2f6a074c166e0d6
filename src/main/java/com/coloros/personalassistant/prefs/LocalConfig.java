/*
 * Lazily created singleton over the private "local_config" SharedPreferences of the application
 * context. One editor is made at construction and reused for every write. putValue picks the typed
 * setter from the value's runtime class and then applies the change.
 */
package com.coloros.personalassistant.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.personalassistant.BaseApplication;

/**
 * 软件内部配置
 */
public class LocalConfig {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile LocalConfig instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static LocalConfig getInstance() {
        if (null == instance) {
            synchronized (LocalConfig.class) {
                if (null == instance) {
                    instance = new LocalConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Lint is suppressed because the editor is kept open instead of being committed at once; each
     * putValue calls apply itself.
     */
    @SuppressLint("CommitPrefEdits")
    private LocalConfig() {
        prefs = BaseApplication.getContext().getSharedPreferences("local_config", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void putValue(String prefKey, Object prefValue) {
        try {
            if (prefValue instanceof String) {
                editor.putString(prefKey, (String) prefValue);
            } else if (prefValue instanceof Integer) {
                editor.putInt(prefKey, (Integer) prefValue);
            } else if (prefValue instanceof Boolean) {
                editor.putBoolean(prefKey, (Boolean) prefValue);
            } else if (prefValue instanceof Float) {
                editor.putFloat(prefKey, (Float) prefValue);
            } else if (prefValue instanceof Long) {
                editor.putLong(prefKey, (Long) prefValue);
            } else {
                // Other types are stored as their toString text, so a Double 1.5 becomes "1.5" and
                // reads back only as a String. A null value throws here, is caught, and nothing is
                // stored.
                editor.putString(prefKey, prefValue.toString());
            }
            // apply updates the in-memory values at once and writes to disk asynchronously.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
