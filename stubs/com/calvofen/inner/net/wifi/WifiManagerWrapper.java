/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.net.wifi.WifiManagerWrapper, which only the device's ROM carries.
 * It calls the framework's hidden WifiManager methods.
 */
package com.calvofen.inner.net.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

public class WifiManagerWrapper {
    public static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
        return wifiManager.getWifiApConfiguration();
    }

    public static int getWifiApState(WifiManager wifiManager) {
        return wifiManager.getWifiApState();
    }
}
