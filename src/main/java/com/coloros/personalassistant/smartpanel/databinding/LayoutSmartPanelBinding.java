/*
 * Minimal view binding whose root is an already-built SmartPanel given to the constructor; getRoot
 * returns that same instance.
 */
package com.coloros.personalassistant.smartpanel.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.coloros.personalassistant.ui.panel.SmartPanel;

public final class LayoutSmartPanelBinding implements ViewBinding {
    @NonNull
    private SmartPanel rootView;

    public LayoutSmartPanelBinding(@NonNull SmartPanel rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public SmartPanel getRoot() {
        return rootView;
    }
}
