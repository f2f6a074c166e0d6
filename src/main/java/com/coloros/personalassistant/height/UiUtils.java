/*
 * Small UI helpers: orientation and navigation-bar checks, a long toast, bottom-margin edits, and
 * launchers that start external components by intent. Both service launchers go through
 * startForegroundServiceSafely, which logs and swallows any exception, while the activity launcher
 * hands off to PackageUtil.
 */
package com.coloros.personalassistant.height;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.util.CompatUtil;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.util.PackageUtil;

public class UiUtils {

    public static boolean isLandscape() {
        // Reads the application context's current configuration, so it reflects the app-wide
        // orientation and not that of any one activity.
        return BaseApplication.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 判断底部虚拟导航栏是否存在
     * @return true 存在，有虚拟导航栏，false 不存在，
     */
    public static boolean isNavigationBarShown() {
        // When the setting is absent, the default of 1 makes this return false; only a stored 0
        // counts as shown.
        int navigationBarStatus = CompatUtil.getSystemInt("oppo.hide.navigationbar", 1);
        LogUtil.logDebug("PAUiUtils", "isNavigationBarShow navigationBarStatus =" + navigationBarStatus);
        return navigationBarStatus == 0;
    }

    public static void showToast(Context context, int resId) {
        if(context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void setBottomMargin(View view, int bottomMargin) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views whose layout params carry no margins are left unchanged; requestLayout is needed
        // for the new margin to take effect.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
            mp.setMargins(
                    mp.leftMargin,
                    mp.topMargin,
                    mp.rightMargin,
                    bottomMargin);
            view.requestLayout();
        }
    }

    public static void startObjectScanner(Context context) {
        if (context == null) {
            LogUtil.logDebug("PAUiUtils", "startObjectScanner context is null ");
            return;
        }
        Intent intent = new Intent("coloros.intent.action.OBJECT_SCANNER");
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK clears any
        // existing task the activity would join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LogUtil.logDebug("PAUiUtils", "startObjectScanner");
        PackageUtil.startActivitySafely(context, intent);
    }

    /**
     * 启动前台服务
     */
    public static void startForegroundServiceSafely(Context context, Intent intent) {
        // A null context or a refused start surfaces as an exception here and is only logged, so
        // the caller gets no failure signal.
        try {
            context.startForegroundService(intent);
        } catch (Exception e) {
            LogUtil.logError("PAUiUtils", e.getMessage());
        }
    }

    /**
     * 启动语音助手
     */
    public static void startVoiceAssist(Context context) {
        if (context == null) {
            LogUtil.logDebug("PAUiUtils", "startVoiceSetAlarm context is null ");
            return;
        }
        Intent intent = new Intent("oppo.intent.action.FLOAT_SPEECH_ASSIST");
        String target = "com.coloros.speechassist";
        // On API 29 and above, a different action and package are used and a start_type extra is
        // added; older releases keep the first action.
        if (Build.VERSION.SDK_INT > 28) {
            intent = new Intent("heytap.intent.action.ACTIVATE_SPEECH_ASSIST");
            target = "com.heytap.speechassist";
            intent.putExtra("start_type", 0x100);
        }
        intent.setPackage(target);
        startForegroundServiceSafely(context, intent);
    }

    /**
     * 启动智趣屏
     */
    public static void startWisdoScreen(Context context) {
        LogUtil.logDebug("PAUiUtils", "startWisdoScreen...");
        Intent intent = new Intent("com.coloros.directui.EntranceService");
        intent.setPackage("com.coloros.directui");
        // Unlike the other launchers, this one has no null check, so context must be non-null.
        intent.putExtra("triggered_app", context.getPackageName());
        intent.putExtra("type",0);
        startForegroundServiceSafely(context, intent);
    }
}
