/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.content.pm.UserInfoWrapper, which only the device's ROM carries.
 * It holds the framework's UserInfo record.
 */
package com.calvofen.inner.content.pm;

import android.content.pm.UserInfo;

public class UserInfoWrapper {
    private final UserInfo userInfo;

    public UserInfoWrapper(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
