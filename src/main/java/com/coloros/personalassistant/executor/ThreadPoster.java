/*
 * Posts runnables to the main looper's queue, so they run later on the main thread even when
 * posted from it.
 */
package com.coloros.personalassistant.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ThreadPoster {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
