/*
 * Decides when the smart panel window may be shown and closes it on outside events. init must run
 * first: it fills in the context and power service, registers this object as a screen listener,
 * watches the panel_bar_expandable secure setting and adds an incoming-call callback, and each of
 * these leads to a dismissal. showPanel runs a chain of guard checks and only then builds a new
 * SmartPanelWindow, which mSmartPanelWindow holds until dismissPanelDone clears it. PanelManager
 * listeners are told true on show and false on that clear.
 */
package com.coloros.personalassistant.ui.panel.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.panel.manager.PanelManager;
import com.coloros.personalassistant.callback.ScreenStateListener;
import com.coloros.personalassistant.callback.ShowCallback;
import com.coloros.personalassistant.height.ScreenStateUtils;
import com.coloros.personalassistant.height.UiUtils;
import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.ui.common.monitor.ForegroundWindowMonitor;
import com.coloros.personalassistant.ui.panel.window.SmartPanelWindow;
import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.util.SettingUtil;
import com.coloros.personalassistant.util.StatisticsUtils;

@Keep
public class SmartPanelControllerImpl implements ScreenStateListener {
    private static final String LOG_TAG = "SmartPanelControllerImpl";
    /**
     * Null until init runs, and hasInit reports exactly that; showPanel and the settings observer
     * use it without a null check, so init must come first.
     */
    private Context mContext;
    /**
     * Set by showPanel and cleared only by dismissPanelDone; every dismissal path checks it for
     * null, so calls made while no panel exists do nothing.
     */
    private SmartPanelWindow mSmartPanelWindow;
    private PowerManager mPowerManager;
    /**
     * Secure setting key that is both read and observed; only the value 1 counts as expanded, and
     * an absent value defaults to 0, which means collapsed.
     */
    private static final String SETTINGS_PANEL_BAR_EXPANDABLE = "panel_bar_expandable";
    private static final int PANEL_BAR_UN_EXPAND = 0;
    private static final int PANEL_BAR_EXPAND = 1;


    private boolean getStatusBarExpandState(Context context) {
        // The setting is read again on every call rather than cached, so the show check and the
        // observer both see its current value.
        int state = SettingUtil.getSecureInt(SETTINGS_PANEL_BAR_EXPANDABLE, PANEL_BAR_UN_EXPAND);
        boolean isOpen = state == PANEL_BAR_EXPAND;
        LogUtil.logInfo(LOG_TAG, "getStatusBarExpandState state = " + state);
        return isOpen;
    }

    private boolean isScreenOn() {
        // Returns false until init sets the power manager, which makes showPanel refuse and makes
        // onScreenStateChanged treat the screen as off.
        if (mPowerManager == null) {
            return false;
        }
        boolean isScreenOn = mPowerManager.isInteractive();
        LogUtil.logDebug(LOG_TAG, "isScreenOn  = " + isScreenOn);
        return isScreenOn;
    }

    private void listenStatusBarExpandState() {
        // Close the panel once the status bar gets expanded
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // The observer fires on any change to the key, including a collapse, so the
                // setting is read again and only the expanded state dismisses.
                if (getStatusBarExpandState(mContext)) {
                    dismissPanel("windowFocusLoss", null);
                }
            }

        };


        // The observer's Handler is created on the thread that calls init, so onChange runs on
        // that thread's looper.
        mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(SETTINGS_PANEL_BAR_EXPANDABLE),
                true, observer);
    }

    private void toastCanNotShowPanel() {
        UiUtils.showToast(mContext, R.string.can_not_show_panel);
    }

    /**
     * A non-empty reason is recorded as a user action before the window animates out, and the
     * callback goes to the window to run after the card is removed. The field stays set until
     * dismissPanelDone, so a repeat call during the hide animation reaches the window again, where
     * its idle check refuses it.
     */
    public void dismissPanel(String reason, ShowCallback callback) {
        if (mSmartPanelWindow != null) {
            if (!TextUtils.isEmpty(reason)) {
                StatisticsUtils.PanelStatistics.getInstance().addUserAction(reason, null, null);
            }
            mSmartPanelWindow.dismiss(callback);
        }
    }

    /**
     * Clears the window reference and tells PanelManager listeners the panel is gone; because of
     * the null check, a repeat call notifies no one.
     */
    public void dismissPanelDone() {
        if (mSmartPanelWindow != null) {
            PanelManager.getInstance().notifyPanelListeners(false);
            mSmartPanelWindow = null;
            LogUtil.logDebug(LOG_TAG, "dismissPanelDone");
        }
    }

    public Context getContext() {
        return mContext;
    }

    public boolean hasInit() {
        return mContext != null;
    }

    public void init() {
        LogUtil.logDebug(LOG_TAG, "SmartPanelControllerImpl setUp...");
        mContext = BaseApplication.getContext();
        LogUtil.logDebug(LOG_TAG, "mContext = " + mContext);
        // The context must be set before this line, because the power service lookup and the
        // observer registration both use it.
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PanelManager.getInstance().addScreenListener(this);
        listenStatusBarExpandState();
        // The phone-state callback receives state codes, and only the incoming-call code closes
        // the panel.
        PanelManager.getInstance().getPhoneStateListener().addCallback(state -> {
            // 1: incoming call
            if (state == 1) {
                dismissPanel("incomingCall", null);
            }
        });
    }

    public boolean isPanelShow() {
        // A window object alone does not count as shown: it must also report its card as added, so
        // a window whose card is already removed reads as hidden.
        if (mSmartPanelWindow != null) {
            return mSmartPanelWindow.isCardAdded();
        }
        return false;
    }

    @Override
    public void onScreenStateChanged(boolean screenState) {
        // Only the screen-off edge is handled. The power manager is checked again, so an off event
        // that arrives while the screen is still interactive is ignored; the window is then
        // removed through its screen-off path with no hide animation.
        if (!screenState) {
            if (mSmartPanelWindow != null && !isScreenOn()) {
                mSmartPanelWindow.dismissPanelImmediate(true);
                StatisticsUtils.PanelStatistics.getInstance().addUserAction("screenOff", null, null);
            }
        }
    }

    public void removeAllWindow() {
        // Tears the window down directly, with no hide animation and no user-action record.
        if (mSmartPanelWindow != null) {
            mSmartPanelWindow.destroy();
        }
    }

    public void showPanel() {
        // The checks run in a fixed order and the first one that fails returns. Locked-screen and
        // screen-off refusals are silent, while an expanded status bar, landscape, screen drag
        // mode and a forbidden foreground app show the can_not_show_panel toast. The isPanelShow
        // check runs last, so a second request while the panel is shown does nothing and shows no
        // toast.
        if (ScreenStateUtils.isScreenLocked(mContext)) {
            LogUtil.logDebug(LOG_TAG, "Screen is locked ,not need to showPanel");
            return;
        }
        if (getStatusBarExpandState(mContext)) {
            LogUtil.logDebug(LOG_TAG, "StatusBarExpand  ,not need to showPanel");
            toastCanNotShowPanel();
            return;
        }
        if (!isScreenOn()) {
            LogUtil.logDebug(LOG_TAG, "Screen is off ,not need to showPanel");
            return;
        }
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.logDebug(LOG_TAG, "LANDSCAPE ,not need to showPanel");
            toastCanNotShowPanel();
            return;
        }
        if (ScreenStateUtils.isScreenDragEnabled()) {
            LogUtil.logDebug(LOG_TAG, "single hand mode ,not need to showPanel");
            toastCanNotShowPanel();
            return;
        }
        if (ForegroundWindowMonitor.getInstance().isCurrentAppForbidden()) {
            LogUtil.logDebug(LOG_TAG, "top activity not support  showPanel");
            toastCanNotShowPanel();
            return;
        }
        if (isPanelShow()) {
            LogUtil.logDebug(LOG_TAG, "showPanel,isPanelShow already");
            return;
        }
        // A fresh window is built for every show; its constructor registers the home receiver and
        // sets up the animation manager before show adds the card.
        mSmartPanelWindow = new SmartPanelWindow(mContext);
        mSmartPanelWindow.show();
        // Listeners are told true only after show has been called; the matching false comes from
        // dismissPanelDone.
        PanelManager.getInstance().notifyPanelListeners(true);
    }
}
