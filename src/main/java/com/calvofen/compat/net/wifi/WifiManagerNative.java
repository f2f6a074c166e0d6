/*
 * Reads a WifiManager's access-point configuration and state through WifiManagerWrapper; failures
 * are logged and turned into null or -1.
 */
package com.calvofen.compat.net.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.calvofen.inner.net.wifi.WifiManagerWrapper;

public class WifiManagerNative {

    private static final String TAG = "WifiManagerNative";

    private WifiManagerNative() {

    }

	public static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
		try {
			return WifiManagerWrapper.getWifiApConfiguration(wifiManager);
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}
	
	/**
	 * -1 is the failure value here, so a caller comparing the result against state constants must
	 * handle it separately.
	 */
	public static int getWifiApState(WifiManager wifiManager) {
        try {
            return WifiManagerWrapper.getWifiApState(wifiManager);
        } catch (Throwable e) {
        	Log.e(TAG, e.toString());
        }
        return -1;
    }

}
