/*
 * Callback that receives a toggle event and its new on/off state.
 */
package com.coloros.personalassistant.callback;

public interface ToggleCallback {
    void onToggle(boolean on);
}
