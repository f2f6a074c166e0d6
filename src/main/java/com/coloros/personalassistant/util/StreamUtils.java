/*
 * Closing helper meant for cleanup paths that must not throw.
 */
package com.coloros.personalassistant.util;

import java.io.Closeable;

public class StreamUtils {

    /**
     * Closes quietly; a null closeable is skipped and a failure is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LogUtil.logWarn("StreamUtils", "close failed: " + e);
        }
    }
}
