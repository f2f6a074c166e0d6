/*
 * Forwards file copying and permission changes to FileUtilsWrapper, catching every Throwable,
 * logging it and returning false or -1; copyFileOrThrow returns nothing either way.
 */
package com.calvofen.compat.os;

import android.util.Log;

import com.calvofen.inner.os.FileUtilsWrapper;

import java.io.File;
import java.io.FileDescriptor;

public class FileUtilsNative {

    private static final String TAG = "FileUtilsNative";

    public static boolean copyFile(File srcFile, File destFile) {
        try {
            return FileUtilsWrapper.copyFile(srcFile, destFile);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Any Throwable from the wrapper is logged and swallowed, so this returns normally whether or
     * not the copy happened.
     */
    public static void copyFileOrThrow(File srcFile, File destFile) {
        try {
            FileUtilsWrapper.copyFileOrThrow(srcFile, destFile);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The three overloads differ only in how the target is given (a File, a path String or an open
     * FileDescriptor), and each returns -1 if the wrapper throws.
     */
    public static int setPermissions(File file, int mode, int uid, int gid) {
        try {
            return FileUtilsWrapper.setPermissions(file, mode, uid, gid);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return -1;
    }

    public static int setPermissions(String file, int mode, int uid, int gid) {
        try {
            return FileUtilsWrapper.setPermissions(file, mode, uid, gid);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return -1;
    }

    public static int setPermissions(FileDescriptor fd, int mode, int uid, int gid) {
        try {
            return FileUtilsWrapper.setPermissions(fd, mode, uid, gid);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        return -1;
    }

}
