/*
 * Reads and writes a String on a Parcel through ParcelWrapper, logging any Throwable; a failed
 * read yields null and a failed write returns silently.
 */
package com.calvofen.compat.os;

import android.os.Parcel;
import android.util.Log;

import com.calvofen.inner.os.ParcelWrapper;

public class ParcelNative {

    private static final String TAG = "ParcelNative";

    /**
     * Null is returned on failure, so it cannot be told apart from a null the wrapper itself
     * returns.
     */
    public static String readStringNoHelper(Parcel parcel) {
        try {
            return ParcelWrapper.readStringNoHelper(parcel);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    public static void writeStringNoHelper(Parcel parcel, String str) {
        try {
            ParcelWrapper.writeStringNoHelper(parcel, str);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }

}
