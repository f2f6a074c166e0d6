/*
 * Installs a process-wide handler for uncaught exceptions. Before a crash is handled, it cancels
 * the panel animation if the smart panel is showing and resets the "hide_card" config value to
 * false. obtainInstance lazily creates one shared handler under a lock. install registers it. The
 * crash then goes to the previously saved default handler, or the process exits with status 1 if
 * there was none.
 */
package com.coloros.personalassistant

import com.coloros.personalassistant.height.SmartPanelManager
import com.coloros.personalassistant.ui.panel.animation.PanelAnimationManager
import com.coloros.personalassistant.util.LogUtil.logError
import com.coloros.personalassistant.prefs.LocalConfig
import kotlin.system.exitProcess

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    private var originalHandler: Thread.UncaughtExceptionHandler? = null

    companion object {
        private var instance: CrashHandler? = null

        @JvmStatic
        @Synchronized
        fun obtainInstance(): CrashHandler {
            if (instance == null) {
                instance = CrashHandler()
            }
            return instance!!
        }
    }

    fun install() {
        // Read before registering this instance, otherwise the saved handler would be this object
        // and forwarding would recurse.
        originalHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            if (SmartPanelManager.isPanelShowing()) {
                PanelAnimationManager.getInstance().cancelAnimation()
            }
            LocalConfig.getInstance().putValue("hide_card", false)
        } catch (e: Exception) {
            logError("CrashHandler", e.message)
        }

        // Without a previous handler, terminate the process
        originalHandler?.uncaughtException(thread, ex)
            ?: run {
                exitProcess(1)
            }
    }
}
