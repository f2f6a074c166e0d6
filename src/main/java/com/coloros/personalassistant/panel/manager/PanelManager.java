/*
 * A single process-wide instance that passes two kinds of events to registered listeners and
 * lazily creates one shared call-state listener. Screen on and off broadcasts reach
 * screenReceiver, which passes true for screen on and false for anything else to every
 * ScreenStateListener. notifyPanelListeners passes the caller's flag to every PanelStateListener.
 * Both listener sets are concurrent, so adding a listener during a notification does not throw,
 * and adding the same listener twice keeps one entry.
 */
package com.coloros.personalassistant.panel.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.coloros.personalassistant.BaseApplication;
import com.coloros.personalassistant.callback.ScreenStateListener;
import com.coloros.personalassistant.core.OppoPhoneStateListener;
import com.coloros.personalassistant.ui.panel.listener.PanelStateListener;
import com.coloros.personalassistant.util.LogUtil;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide hub: tells ScreenStateListeners about screen on and off broadcasts, tells
 * PanelStateListeners when the panel shows or goes, and owns the call-state listener.
 */
public class PanelManager {
    private static final String TAG = "PanelManager";
    private static final PanelManager instance = new PanelManager();
    /**
     * Backed by ConcurrentHashMap, so iteration is weakly consistent: a listener added while a
     * broadcast is being delivered may or may not be called for that broadcast.
     */
    private final Set<ScreenStateListener> screenListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<PanelStateListener> panelListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private OppoPhoneStateListener phoneStateListener;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only SCREEN_ON maps to true, and the filter admits only ON and OFF, so every other
            // action counts as off.
            boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            LogUtil.logDebug(TAG, "screen state changed, on = " + screenOn);
            for (ScreenStateListener listener : screenListeners) {
                listener.onScreenStateChanged(screenOn);
            }
        }
    };

    public static PanelManager getInstance() {
        return instance;
    }

    /**
     * The screen receiver is registered on the application context with the first listener.
     */
    public void addScreenListener(ScreenStateListener listener) {
        // Registration happens only while the set is empty, so the receiver is registered once,
        // when the first listener arrives.
        if (screenListeners.isEmpty()) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Uses the application context, so the registration is tied to no activity or view;
            // BaseApplication.onCreate must already have set that context.
            BaseApplication.getContext().registerReceiver(screenReceiver, filter);
        }
        screenListeners.add(listener);
    }

    public void addPanelListener(PanelStateListener listener) {
        panelListeners.add(listener);
    }

    public void notifyPanelListeners(boolean show) {
        for (PanelStateListener listener : panelListeners) {
            listener.onStateChanged(show);
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one listener, which is built on the
     * application context and kept for the life of the process.
     */
    public synchronized OppoPhoneStateListener getPhoneStateListener() {
        if (phoneStateListener == null) {
            phoneStateListener = new OppoPhoneStateListener(BaseApplication.getContext());
        }
        return phoneStateListener;
    }
}
