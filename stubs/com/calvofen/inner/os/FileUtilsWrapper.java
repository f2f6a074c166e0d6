/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.os.FileUtilsWrapper, which only the device's ROM carries.
 * It calls the framework's hidden android.os.FileUtils.
 */
package com.calvofen.inner.os;

import android.os.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class FileUtilsWrapper {
    public static boolean copyFile(File srcFile, File destFile) {
        return FileUtils.copyFile(srcFile, destFile);
    }

    public static void copyFileOrThrow(File srcFile, File destFile) throws IOException {
        FileUtils.copyFileOrThrow(srcFile, destFile);
    }

    public static int setPermissions(File file, int mode, int uid, int gid) {
        return FileUtils.setPermissions(file, mode, uid, gid);
    }

    public static int setPermissions(String file, int mode, int uid, int gid) {
        return FileUtils.setPermissions(file, mode, uid, gid);
    }

    public static int setPermissions(FileDescriptor fd, int mode, int uid, int gid) {
        return FileUtils.setPermissions(fd, mode, uid, gid);
    }
}
