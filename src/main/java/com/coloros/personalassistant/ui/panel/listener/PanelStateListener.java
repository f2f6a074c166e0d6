/*
 * Callback receiving the panel's shown (true) or hidden (false) state.
 */
package com.coloros.personalassistant.ui.panel.listener;

public interface PanelStateListener {
    void onStateChanged(boolean show);
}
