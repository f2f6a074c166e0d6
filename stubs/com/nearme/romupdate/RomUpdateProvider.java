/*
 * Stand-in for the ROM update service's provider (another app on the device):
 * content://com.nearme.romupdate.provider.db/update_list, rows of filterName and xml.
 */
package com.nearme.romupdate;

import provider.standin.TableProvider;

public class RomUpdateProvider extends TableProvider {
    public static final String AUTHORITY = "com.nearme.romupdate.provider.db";

    public RomUpdateProvider() {
        super(AUTHORITY, "update_list", "filterName", "xml");
    }
}
