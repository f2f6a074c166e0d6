/*
 * Wraps one framework user record for the compat layer, keeping the wrapper passed to the
 * constructor as given.
 */
package com.calvofen.compat.content.pm;

import com.calvofen.inner.content.pm.UserInfoWrapper;

/**
 * A user as the compat library hands it out, over the framework's user record.
 */
public class UserInfoNative {

    private final UserInfoWrapper mUserInfoWrapper;

    public UserInfoNative(UserInfoWrapper userInfoWrapper) {
        mUserInfoWrapper = userInfoWrapper;
    }
}
