/*
 * Stand-in for the phone maker's app-switch configuration: which names, by type, to watch.
 */
package com.calvofen.app;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ColorAppSwitchConfig {
    private final SparseArray<List<String>> configs = new SparseArray<>();

    public void addAppConfig(int type, List<String> names) {
        configs.put(type, new ArrayList<>(names));
    }
}
