/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.os.ServiceManagerWrapper, which only the device's ROM carries.
 * It asks the framework's hidden android.os.ServiceManager.
 */
package com.calvofen.inner.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerWrapper {
    public static IBinder checkService(String name) {
        return ServiceManager.checkService(name);
    }

    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
