/*
 * Started-only service that shows the assistant panel each time it is started. onStartCommand
 * first requires overlay permission and an enabled assistant switch; if both hold, it records the
 * start source for statistics and then shows the panel.
 */
package com.coloros.personalassistant.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.R;
import com.coloros.personalassistant.height.SmartPanelManager;
import com.coloros.personalassistant.provider.UserDataHelper;
import com.coloros.personalassistant.util.IntentUtil;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.util.StatisticsUtils;
import com.coloros.personalassistant.util.ToastUtil;

/**
 * 负责面板及其他相关功能的管理
 */
public class PersonalAssistantService extends Service {
    private static final String TAG = "PersonalAssistantService";

    /**
     * Reads the "startBy" extra and falls back to the panel id cached in the statistics helper
     * when the extra is empty. If neither gives a value, nothing is recorded. "2" maps to
     * "homeKey" and "1" to "powerKey"; any other value is reported with a null source. For
     * example, startBy "1" leads to openPanel("powerKey", 0).
     */
    private void handleStartIntent(Intent intent) {
        if (intent == null) {
            LogUtil.logWarn(TAG, "statistics intent is null!");
            return;
        }
        String startFrom = IntentUtil.getStringExtra(intent, "startBy");
        if (TextUtils.isEmpty(startFrom)) {
            LogUtil.logWarn(TAG, "statistics startBy is null! get from cache!");
            startFrom = StatisticsUtils.PanelStatistics.getInstance().getPanelId();
            if (TextUtils.isEmpty(startFrom)) {
                LogUtil.logWarn(TAG, "statistics startBy is null!");
                return;
            }
        }
        String from = null;
        switch (startFrom) {
            case "2":
                from = "homeKey";
                break;
            case "1":
                from = "powerKey";
                break;
            default:
                break;
        }
        StatisticsUtils.PanelStatistics.getInstance().openPanel(from, 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logDebug(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients only get a null binder.
        LogUtil.logError(TAG, "bind this is not allow");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        LogUtil.logDebug(TAG, "getConfigInfo");

        // Without permission to draw over other apps the panel cannot be shown, so a toast
        // carrying the app name is shown instead and the start ends here.
        if (!Settings.canDrawOverlays(this)) {
            String appName = BaseApplication.getContext().getResources().getString(R.string.appName);
            String message = BaseApplication.getContext().getResources().getString(R.string.personal_assistant_draw_overlay_permission_deined, appName);
            ToastUtil.show(message);
            return START_NOT_STICKY;
        }

        if (UserDataHelper.isScreenAssistantDisabled()) {
            LogUtil.logInfo(TAG, "onStartCommand isAssistantSwitchEnable false");
            return START_NOT_STICKY;
        }

        // Statistics are recorded before the panel is shown.
        handleStartIntent(intent);
        SmartPanelManager.showPanel();
        // Every path returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it until it is explicitly started again.
        return START_NOT_STICKY;
    }
}
