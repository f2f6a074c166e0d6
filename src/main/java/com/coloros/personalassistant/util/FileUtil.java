/*
 * Deletes the files in one directory that match a name prefix and suffix, without descending into
 * subdirectories.
 */
package com.coloros.personalassistant.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the plain files directly in dir whose names start with prefix and end with suffix.
     * Subfolders and other files are kept; a missing dir deletes nothing.
     */
    public static void deleteFiles(File dir, String prefix, String suffix) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // For example, with prefix "trace" and suffix ".txt", trace1.txt and trace_2.txt are
            // deleted while trace.log stays, as AppStartJobsTest checks.
            if (file.isFile() && name.startsWith(prefix) && name.endsWith(suffix)) {
                // A failed delete is only logged, and the loop carries on with the next file.
                boolean deleted = file.delete();
                LogUtil.logDebug("FileUtil", "delete " + file + " = " + deleted);
            }
        }
    }
}
