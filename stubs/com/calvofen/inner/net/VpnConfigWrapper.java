/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.net.VpnConfigWrapper, which only the device's ROM carries.
 * It reads the framework's VpnConfig, for a user through the VPN manager service.
 */
package com.calvofen.inner.net;

import android.app.PendingIntent;
import android.content.Context;
import android.net.IVpnManager;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.internal.net.VpnConfig;

public class VpnConfigWrapper {
    private final VpnConfig config;

    public VpnConfigWrapper(int userId) throws RemoteException {
        IVpnManager vpnManager = IVpnManager.Stub.asInterface(
                ServiceManager.getService(Context.VPN_MANAGEMENT_SERVICE));
        config = vpnManager.getVpnConfig(userId);
    }

    public PendingIntent getConfigureIntent() {
        return config.configureIntent;
    }

    public boolean getLegacy() {
        return config.legacy;
    }

    public String getSession() {
        return config.session;
    }

    public String getUser() {
        return config.user;
    }

    public static CharSequence getVpnLabel(Context context, String packageName) throws Exception {
        return VpnConfig.getVpnLabel(context, packageName);
    }
}
