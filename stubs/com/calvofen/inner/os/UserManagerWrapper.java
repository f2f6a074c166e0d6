/*
 * Stand-in for the phone maker's inner wrapper com.calvofen.inner.os.UserManagerWrapper, which only the device's ROM carries.
 * It calls the framework's hidden UserManager methods.
 */
package com.calvofen.inner.os;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import com.calvofen.inner.content.pm.UserInfoWrapper;

import java.util.ArrayList;
import java.util.List;

public class UserManagerWrapper {
    public static List<UserInfoWrapper> getUsers(Context context) {
        List<UserInfoWrapper> users = new ArrayList<>();
        for (UserInfo info : context.getSystemService(UserManager.class).getUsers()) {
            users.add(new UserInfoWrapper(info));
        }
        return users;
    }

    public static boolean isUserIDExist(Context context, int id) {
        return context.getSystemService(UserManager.class).getUserInfo(id) != null;
    }

    public static UserInfoWrapper createUser(UserManager um, String name, int flags) {
        UserInfo info = um.createUser(name, flags);
        return info == null ? null : new UserInfoWrapper(info);
    }
}
