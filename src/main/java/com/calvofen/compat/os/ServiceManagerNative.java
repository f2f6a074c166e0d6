/*
 * Looks up system service binders by name through ServiceManagerWrapper, using checkService or
 * getService; any Throwable is logged and null is returned.
 */
package com.calvofen.compat.os;

import android.os.IBinder;
import android.util.Log;

import com.calvofen.inner.os.ServiceManagerWrapper;

public class ServiceManagerNative {

    private static final String TAG = "ServiceManagerNative";

    /**
     * Null means either that the wrapper returned null or that the call threw and was logged.
     */
    public static IBinder checkService(String name) {
        try {
            return ServiceManagerWrapper.checkService(name);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    public static IBinder getService(String name) {
        try {
            return ServiceManagerWrapper.getService(name);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

}
