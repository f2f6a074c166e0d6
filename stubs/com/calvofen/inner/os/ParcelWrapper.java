/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.os.ParcelWrapper, which only the device's ROM carries.
 * It calls the framework's hidden Parcel string methods.
 */
package com.calvofen.inner.os;

import android.os.Parcel;

public class ParcelWrapper {
    public static String readStringNoHelper(Parcel parcel) {
        return parcel.readStringNoHelper();
    }

    public static void writeStringNoHelper(Parcel parcel, String str) {
        parcel.writeStringNoHelper(str);
    }
}
