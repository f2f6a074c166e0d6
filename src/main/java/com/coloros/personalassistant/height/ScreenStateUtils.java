/*
 * Reports screen state: whether the keyguard is locked, through the system KeyguardManager, and
 * whether a screen-drag mode is on, taken from the first field of a comma-separated system
 * property.
 */
package com.coloros.personalassistant.height;

import android.app.KeyguardManager;
import android.content.Context;

import com.coloros.personalassistant.util.CompatUtil;
import com.coloros.personalassistant.util.LogUtil;

public class ScreenStateUtils {
    public static boolean isScreenLocked(Context activity) {
        // A null context is logged and reported as unlocked instead of throwing, and a missing
        // KeyguardManager also yields false.
        if (activity == null){
            LogUtil.logDebug("PALogicUtils","getPhoneScreenLockState  context is null");
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager)activity.
                getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = false;
        if(keyguardManager != null){
            locked = keyguardManager.isKeyguardLocked();
        }
        LogUtil.logDebug("PALogicUtils","getPhoneScreenLockState   " + locked);
        return locked;
    }

    private static int getScreenDragMode(){
        // With the property unset, the default makes the mode 0; only the first comma-separated
        // field is parsed.
        String prop = CompatUtil.getSystemProperty("persist.sys.oppo.screendrag", "0,0,0,0");
        String[] subProps = prop.split(",");
        return Integer.parseInt(subProps[0]);
    }

    public static boolean isScreenDragEnabled() {
        final int screenDragMode = getScreenDragMode();
        // Only modes 1 and 2 count as enabled; 0 and any other value do not.
        return 1 == screenDragMode || 2 == screenDragMode;
    }
}
