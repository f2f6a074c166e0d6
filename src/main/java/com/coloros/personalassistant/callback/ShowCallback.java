/*
 * Single-method callback invoked through onShow, with no arguments or result.
 */
package com.coloros.personalassistant.callback;

public interface ShowCallback {
    void onShow();
}
