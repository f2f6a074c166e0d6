/*
 * Robolectric shadow for UserManager that adds createUser. It scans ids upward from 10 for the
 * first one with no user info, adds the user there, and returns the stored record. Ids start at
 * 10, so the first created user gets id 10 even when lower ids are free.
 */
package com.calvofen.compat;

import android.content.pm.UserInfo;
import android.os.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

/**
 * The host's user service, as far as Robolectric's shadow lacks it: createUser adds a user with
 * the next free id.
 */
@Implements(UserManager.class)
public class HostUserManager extends ShadowUserManager {

    @Implementation
    protected UserInfo createUser(String name, int flags) {
        int id = 10;
        while (getUserInfo(id) != null) {
            id++;
        }
        addUser(id, name, flags);
        return getUserInfo(id);
    }
}
