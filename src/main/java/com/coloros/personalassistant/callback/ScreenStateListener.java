/*
 * Callback that receives a screen state change as one boolean flag.
 */
package com.coloros.personalassistant.callback;

public interface ScreenStateListener {
    void onScreenStateChanged(boolean open);
}
