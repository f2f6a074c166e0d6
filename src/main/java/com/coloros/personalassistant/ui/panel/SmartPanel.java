/*
 * Panel view that shows a blurred wallpaper behind its content and turns each of its three bottom
 * buttons into a feature launch that happens once the panel is gone. initView registers for blur
 * updates and, unless told to skip, builds the blurred bitmap on a pool thread and posts it to the
 * main-thread handler, which calls showBackground. Blur updates send message 100, which reloads
 * the wallpaper unless skipBackground is set when the message arrives. A button click reports the
 * app through handleAppFromControlCenter, dismisses the panel and stores a launch action, which
 * onDetach runs once before unregistering the listener.
 */
package com.coloros.personalassistant.ui.panel;

import android.app.OppoActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.height.SmartPanelManager;
import com.coloros.personalassistant.height.WallpaperBlurManager;
import com.coloros.personalassistant.height.UiUtils;
import com.coloros.personalassistant.util.CompatUtil;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.executor.DefaultPoolExecutor;
import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.ui.panel.baseview.SmartPanelBaseView;

import java.lang.ref.WeakReference;

public class SmartPanel extends SmartPanelBaseView implements WallpaperBlurManager.BlurListener {
    /**
     * -1 means the uid has not been looked up yet. After the first successful lookup the value is
     * cached for every later click.
     */
    private int appUid = -1;
    private OppoActivityManager activityManager;
    private boolean skipBackground;
    /**
     * Set by a button click and run in onDetach. A second click before detach replaces the first
     * action, so only the last one runs.
     */
    private Runnable pendingAction;
    /**
     * Runs on the main looper so background updates touch views on the UI thread. skipBackground
     * is checked when the message is delivered, not when it is sent.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (skipBackground) {
                    return;
                }
                LogUtil.logDebug("SmartPanel", "MSG_UPDATE_BACKGROUND");
                loadWallpaperBackground();
            }
        }
    };

    public SmartPanel(Context context) {
        super(context);
        initActivityManager();
    }

    public SmartPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initActivityManager();
    }

    /**
     * Creates the manager if it is missing, resolves this package's uid once, and then reports the
     * app. Any exception, such as a missing package, is logged and swallowed, so the click still
     * goes on to dismiss the panel.
     */
    private void notifyControlCenter() {
        try {
            if (activityManager == null) {
                activityManager = new OppoActivityManager();
            }
            if (appUid == -1) {
                String packageName = "com.coloros.personalassistant";
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                appUid = info.uid;
            }
            String packageName = "com.coloros.personalassistant";
            if (activityManager != null && appUid != -1) {
                activityManager.handleAppFromControlCenter(packageName, appUid);
            }
        } catch (Exception e) {
            LogUtil.logError("SmartPanel", "e  = " + e);
        }

    }

    private void initActivityManager() {
        activityManager = new OppoActivityManager();
    }

    /**
     * Builds the blur off the main thread, capped at the desk_max_height dimension. Only a weak
     * reference is handed to the posted callback, so showBackground must handle a cleared
     * reference. On an exception nothing is posted and the background stays as it was.
     */
    private void loadWallpaperBackground() {
        DefaultPoolExecutor.getInstance().execute(() -> {
            Bitmap bitmapWallpaper;
            try {
                bitmapWallpaper = WallpaperBlurManager.getInstance().getBlurredBitmap(getResources().getDimensionPixelOffset(R.dimen.desk_max_height));
                WeakReference<Bitmap> blurredBitmap = new WeakReference<>(bitmapWallpaper);
                handler.post(() -> {
                    showBackground(blurredBitmap);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The stored launch runs only after super.onDetach, so the feature starts after the panel is
     * detached. Removing the listener stops further blur messages, and clearing the action keeps a
     * later detach from launching it again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (pendingAction != null) {
            pendingAction.run();
        }
        WallpaperBlurManager.getInstance().removeListener(this);
        pendingAction = null;
        CompatUtil.ignore(this);
    }

    @Override
    public void onBlurUpdated() {
        LogUtil.logDebug("SmartPanel", "onBlurUpdated ");
        handler.sendEmptyMessage(100);
    }

    @Override
    public void onEndButtonClick() {
        LogUtil.logDebug("SmartPanel", "onEndButtonClick");
        notifyControlCenter();
        SmartPanelManager.dismissPanel("clickScan");
        // Only records the launch; it executes in onDetach after the dismissal above takes effect.
        // The start and middle handlers follow the same order.
        pendingAction = () -> UiUtils.startObjectScanner(context);
    }

    @Override
    public void onMiddleButtonClick() {
        LogUtil.logDebug("SmartPanel", "onMiddleButtonClick");
        notifyControlCenter();
        SmartPanelManager.dismissPanel("clickSpeech");
        pendingAction = () -> UiUtils.startVoiceAssist(context);
    }

    @Override
    public void onStartButtonClick() {
        LogUtil.logDebug("SmartPanel", "onStartButtonClick");
        notifyControlCenter();
        SmartPanelManager.dismissPanel("clickScreenRecognition");
        pendingAction = () -> UiUtils.startWisdoScreen(context);
    }

    public int getMinHeight() {
        return emptyHeight;
    }

    /**
     * Calls initViews before registering for blur updates. The stored flag also controls whether
     * later blur updates reload the wallpaper.
     */
    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public void initView(boolean skipBackground) {
        super.initViews();
        LogUtil.logDebug("SmartPanel", "initView = ");
        WallpaperBlurManager.getInstance().addListener(this);
        this.skipBackground = skipBackground;
        if (!skipBackground) {
            loadWallpaperBackground();
        }
    }

    /**
     * A cleared or recycled bitmap falls back to the default background color instead of being
     * drawn.
     */
    public void showBackground(WeakReference<Bitmap> wallPaper) {
        try {
            Bitmap bitmap = wallPaper.get();
            LogUtil.logDebug("SmartPanel", "wallPaper = " + wallPaper +
                    " " + "get = " + bitmap);
            if (bitmap == null) {
                LogUtil.logDebug("SmartPanel", "bitmap is null, use default color");
                backgroundView.setBackgroundColor(BaseApplication.getContext().getColor(R.color.color_bg_default));
                return;
            }
            if (bitmap.isRecycled()) {
                LogUtil.logDebug("SmartPanel", "showBackground bitmap isRecycled ");
                backgroundView.setBackgroundColor(BaseApplication.getContext().getColor(R.color.color_bg_default));
                return;
            }
            LogUtil.logDebug("SmartPanel", "showBackground getHeight=" + bitmap.getHeight());

            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            // Showing a real bitmap clears the skip flag, so later blur updates reload the
            // wallpaper even if initView was told to skip.
            skipBackground = false;
            backgroundView.setImageDrawable(drawable);
            // Posted so the height is logged after the view has been laid out with the new
            // drawable.
            backgroundView.post(() -> LogUtil.logDebug("SmartPanel", "showBackground mBackgroundIv getHeight =" + backgroundView.getHeight()));
        } catch (Exception e) {
            LogUtil.logError("SmartPanel", "exception = " + e);
        }
    }


}
