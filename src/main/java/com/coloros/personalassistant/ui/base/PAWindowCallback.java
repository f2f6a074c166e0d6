/*
 * Callback pair for showing and hiding a window.
 */
package com.coloros.personalassistant.ui.base;

public interface PAWindowCallback {
    public void show();
    public void hide();
};
