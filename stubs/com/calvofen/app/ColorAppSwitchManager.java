/*
 * Stand-in for the phone maker's app-switch service client. APP_SWITCH_VERSION is 0, as on a ROM
 * without that service, so callers take the ROM_APP_CHANGE broadcast path instead.
 */
package com.calvofen.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ColorAppSwitchManager {
    public static final int APP_SWITCH_VERSION = 0;
    private static final ColorAppSwitchManager instance = new ColorAppSwitchManager();
    private final Map<OnAppSwitchObserver, ColorAppSwitchConfig> observers = new HashMap<>();

    public interface OnAppSwitchObserver {
        void onActivityEnter(ColorAppEnterInfo info);

        void onActivityExit(ColorAppExitInfo info);

        void onAppEnter(ColorAppEnterInfo info);

        void onAppExit(ColorAppExitInfo info);
    }

    public static ColorAppSwitchManager getInstance() {
        return instance;
    }

    public void registerAppSwitchObserver(Context context, OnAppSwitchObserver observer,
                                          ColorAppSwitchConfig config) {
        observers.put(observer, config);
    }

    public void unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        observers.remove(observer);
    }
}
