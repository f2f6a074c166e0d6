/*
 * Shows one caller-supplied view as a full-screen, translucent application overlay through the
 * system WindowManager, and later removes it. The constructor builds the window parameters once.
 * getLayoutParams returns that same object, so a caller can change it before show. The isShown
 * flag ties show and hide together: a show while a view is up is ignored, and hide does nothing
 * unless a show succeeded.
 */
package com.coloros.personalassistant.floating;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.coloros.personalassistant.util.LogUtil;

public class FloatingWindow {
    private static final String TAG = "PAWindowManager";
    private boolean isShown = false;
    private View view;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    protected Context context;

    public FloatingWindow(Context context, String tag) {
        initWindowManager(context);
        // The overlay window type needs the draw-over-other-apps permission. Without it addView
        // throws and show only logs. Bottom gravity places the window at the bottom of the screen,
        // and SCREEN_ORIENTATION_BEHIND makes it take the orientation of the activity beneath it.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.setTitle(tag);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
    }

    private void initWindowManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay();
        }
    }

    /**
     * 显示弹出框
     */
    public void show(View popupView) {
        LogUtil.logInfo(TAG, "showFloatingWindow mWindowIsShow = " + isShown + "  View = ");
        if (!isShown) {
            view = popupView;
            try {
                windowManager.addView(popupView, layoutParams);
                // Set only once the add succeeded, so a failed show can be tried again.
                isShown = true;
            } catch (Throwable throwable) {
                LogUtil.logError(TAG, "addWindowView Exception");
            }
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public boolean isShowing() {
        return isShown;
    }

    public void hide() {
        // The view and the flag are cleared even when removal throws, so one failed removal cannot
        // block every later show.
        if (isShown) {
            try {
                windowManager.removeViewImmediate(view);
            } catch (Exception e) {
                LogUtil.logError(TAG, "removeWindowView e=" + e);
            }
            this.view = null;
            isShown = false;
        }
    }
}
