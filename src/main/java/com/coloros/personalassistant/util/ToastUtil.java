/*
 * Shows a long toast with the application context. The Toast is built inside a Runnable handed to
 * ThreadPoster.post instead of on the caller's thread.
 */
package com.coloros.personalassistant.util;

import android.widget.Toast;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.executor.ThreadPoster;

public class ToastUtil {

    public static void show(String message) {
        showOnMainThread(message, Toast.LENGTH_LONG);
    }

    private static void showOnMainThread(String message, int duration) {
        ThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getContext(),
                        message, duration).show();
            }
        });
    }
}
