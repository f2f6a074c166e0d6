/*
 * Single-method callback invoked through onHide, with no arguments or result.
 */
package com.coloros.personalassistant.callback;

public interface HideCallback {
    void onHide();
}
