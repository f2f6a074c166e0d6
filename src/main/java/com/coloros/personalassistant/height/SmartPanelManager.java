/*
 * Static entry point over one panel controller that is created when the class loads. init must run
 * first: until the controller reports it is initialised, show and dismiss calls do nothing and
 * isPanelShowing returns false, while clampPanelHeight needs no initialisation.
 */
package com.coloros.personalassistant.height;

import com.coloros.personalassistant.callback.ShowCallback;
import com.coloros.personalassistant.ui.panel.impl.SmartPanelControllerImpl;

public class SmartPanelManager {
    private static SmartPanelControllerImpl panelController = new SmartPanelControllerImpl();

    public static void dismissPanel(String type) {
        dismissPanelWithCallback(type, null);
    }

    public static void dismissPanelWithCallback(String type, ShowCallback callback) {
        if(!isInitialized()) {
            return;
        }
        panelController.dismissPanel(type, callback);
    }

    public static void dismissPanelDone() {
        if(!isInitialized()) {
            return;
        }
        panelController.dismissPanelDone();
    }

    public static int clampPanelHeight(int oldHeight) {
        // Caps the height at 2, so for example 5 becomes 2 and 1 stays 1.
        return Math.min(oldHeight, 2);
    }

    public static boolean isInitialized() {
        return panelController.hasInit();
    }

    public static void init() {
        panelController.init();
    }

    public static boolean isPanelShowing() {
        if(!isInitialized()) {
            return false;
        }
        return panelController.isPanelShow();
    }

    public static void showPanel() {
        if(!isInitialized()) {
            return;
        }
        panelController.showPanel();
    }
}
