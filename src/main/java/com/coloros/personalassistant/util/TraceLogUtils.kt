/*
 * Deletes trace log text files from two app monitor log folders one minute after scheduleClear is
 * called. A one-shot scheduled task takes the application context and first clears the normal
 * subfolder under the app's external cache. It then clears the per-package normal subfolder under
 * the Downloads log folder on external storage. Each folder is handled in its own try block, so an
 * error in the first still lets the second run. FileUtil.deleteFiles picks the files, given
 * "trace" and ".txt".
 */
package com.coloros.personalassistant.util

import android.content.Context
import android.os.Environment
import com.coloros.personalassistant.BaseApplication
import com.coloros.personalassistant.executor.DefaultPoolExecutor
import java.io.File
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import lib.text.endsWith
import com.coloros.personalassistant.util.LogUtil.logDebug
import com.coloros.personalassistant.util.LogUtil.logError

/**
 * Clears trace log files.
 */
object TraceLogUtils {
    private val logDirName = Environment.DIRECTORY_DOWNLOADS + File.separator + "AppMonitorSDKLogs"

    /**
     * clear trace log
     */
    private fun clearTraceLogs(context: Context) {
        val packageName = context.packageName

        // clear sdk trace log
        try {
            getTraceDirectory(context)?.run {
                deleteTraceFiles(this)
            }
        } catch (throwable: Throwable) {
            logError("TraceLogUtils", "clearTraceLog: P throwable = $throwable")
        }

        // clear package trace log
        try {
            deleteTraceFiles(getPackageTraceDirectory(packageName))
        } catch (throwable: Throwable) {
            logError("TraceLogUtils", "clearTraceLog: Q throwable $throwable")
        }

    }

    private fun clearAllTraceLogs() {
        clearTraceLogs(BaseApplication.getContext())
    }

    private fun deleteTraceFiles(directory: File){
        FileUtil.deleteFiles(directory, "trace", ".txt")
    }

    /**
     * Trace directory under the external cache dir, or null if that dir is unavailable.
     */
    private fun getTraceDirectory(context: Context): File?{
        // A missing external cache dir becomes an empty path, so both cases return null and the
        // first clear step is skipped.
        val path = context.externalCacheDir?.path ?: ""
        if (path.isEmpty()) {
            logDebug("TraceLogUtils", "getTraceDirectoryLastQ: file dir path is empty.")
            return null
        }

        // For example, /data/cache gains a trailing separator, giving
        // /data/cache/AppMonitorSDKLogs/normal/.
        val endsDirPath = if (path.endsWith(File.separator)) {
            path
        } else {
            path + File.separator
        }
        return File("${endsDirPath}AppMonitorSDKLogs${File.separator}normal${File.separator}")
    }

    private fun getPackageTraceDirectory(packageName: String): File {
        // Resolves under the external storage root as
        // DIRECTORY_DOWNLOADS/AppMonitorSDKLogs/<packageName>/normal.
        return File(Environment.getExternalStorageDirectory(), ("${File.separator}$logDirName${File.separator}$packageName" + File.separator + "normal" + File.separator))
    }


    fun scheduleClear() {
        // Clear the trace logs one minute later
        val executor = ScheduledThreadPoolExecutor(1, DefaultPoolExecutor.getInstance().threadFactory)
        executor.schedule(ClearTask, 60000L,TimeUnit.MILLISECONDS)
        // The scheduled clear still runs after shutdown; the thread then ends with it.
        executor.shutdown()
    }

    private object ClearTask: Runnable {
        override fun run() {
            clearAllTraceLogs()
        }
    }
}
