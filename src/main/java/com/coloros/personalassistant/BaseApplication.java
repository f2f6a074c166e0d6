/*
 * Application subclass that keeps the application context in a static field and starts
 * process-wide helpers when the process is created.
 */
package com.coloros.personalassistant;

import android.app.Application;
import android.content.Context;

import com.coloros.personalassistant.core.RomUpdateManager;
import com.coloros.personalassistant.height.SmartPanelManager;
import com.coloros.personalassistant.ui.common.monitor.ForegroundWindowMonitor;
import com.coloros.personalassistant.util.DeviceFeatureUtil;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.util.TraceLogUtils;

/**
 * Created by the host from the manifest. onCreate wires the parts that nothing else starts.
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    /**
     * Null until onCreate runs, and static, so the whole process shares it.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any helper runs, because later code such as PanelManager.addScreenListener
        // reads it through getContext.
        context = getApplicationContext();
        LogUtil.logDebug(TAG, "onCreate");
        CrashHandler.obtainInstance().install();
        // Features are read here at start; AppStartJobsTest calls initFeatures again after
        // changing a system feature, so the call can be repeated.
        DeviceFeatureUtil.initFeatures(this);
        LogUtil.observeLogSwitch(this);
        RomUpdateManager.getInstance(this).loadAllConfigs();
        ForegroundWindowMonitor.getInstance().init(this);
        SmartPanelManager.init();
        TraceLogUtils.INSTANCE.scheduleClear();
    }
}
