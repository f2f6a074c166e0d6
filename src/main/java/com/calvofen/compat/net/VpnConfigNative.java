/*
 * Holds a VpnConfigWrapper built from an int and forwards getters to it, and also offers a static
 * label lookup; each call logs any Throwable and returns null or false instead.
 */
package com.calvofen.compat.net;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.calvofen.inner.net.VpnConfigWrapper;

public class VpnConfigNative {

    private static final String TAG = "VpnConfigNative";

    /**
     * This field is public and non-final, so any code can reassign it after the static block sets
     * it.
     */
    public static String LEGACY_VPN;

    static {
        LEGACY_VPN = "[Legacy VPN]";
    }

    /**
     * Stays null if creating the wrapper in the constructor throws; each getter then hits a
     * NullPointerException inside its try and returns its fallback.
     */
    private VpnConfigWrapper mVpnConfigWrapper;

    public VpnConfigNative(int intVal) {
        try {
            mVpnConfigWrapper = new VpnConfigWrapper(intVal);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }

    public PendingIntent getConfigureIntent() {
        try {
            return mVpnConfigWrapper.getConfigureIntent();
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * False comes back both when the wrapper answers false and when the call fails, so the two
     * cases cannot be told apart here.
     */
    public boolean getLegacy() {
        try {
            return mVpnConfigWrapper.getLegacy();
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    public String getSession() {
        try {
            return mVpnConfigWrapper.getSession();
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    public String getUser() {
        try {
            return mVpnConfigWrapper.getUser();
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    public static CharSequence getVpnLabel(Context context, String packageName) {
        try {
            return VpnConfigWrapper.getVpnLabel(context, packageName);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

}
