/*
 * Stand-in for the scene service's settings provider (another app on the device):
 * content://com.coloros.sceneservice.scenesprovider/Settings, rows of key and value.
 */
package com.coloros.sceneservice;

import provider.standin.TableProvider;

public class ScenesSettingsProvider extends TableProvider {
    public static final String AUTHORITY = "com.coloros.sceneservice.scenesprovider";

    public ScenesSettingsProvider() {
        super(AUTHORITY, "Settings", "key", "value");
    }
}
