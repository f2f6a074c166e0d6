/*
 * Lists, checks and creates users through UserManagerWrapper, wrapping each UserInfoWrapper in a
 * UserInfoNative; any Throwable is logged and turned into null or false.
 */
package com.calvofen.compat.os;

import android.content.Context;
import android.os.UserManager;
import android.util.Log;

import com.calvofen.compat.content.pm.UserInfoNative;
import com.calvofen.inner.content.pm.UserInfoWrapper;
import com.calvofen.inner.os.UserManagerWrapper;

import java.util.ArrayList;
import java.util.List;

public class UserManagerNative {

	private static final String TAG = "UserManagerNative";
	
	/**
	 * Converts each wrapper in order; a null list from the wrapper throws in the loop and ends in
	 * a null return, while a list with no users gives an empty list.
	 */
	public static List<UserInfoNative> getUsers(Context context) {
		try {
			List<UserInfoWrapper> userWrappers = UserManagerWrapper.getUsers(context);
			List<UserInfoNative> userNatives = new ArrayList<UserInfoNative>();
			for(UserInfoWrapper wrapper : userWrappers) {
				userNatives.add(new UserInfoNative(wrapper));
			}
			return userNatives;
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}
	
	public static boolean isUserIDExist(Context context, int id) {
		try {
			return UserManagerWrapper.isUserIDExist(context, id);
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
		}
		return false;
	}
	
	/**
	 * Returns null both when the wrapper creates no user and when the call throws.
	 */
	public static UserInfoNative createUser(UserManager um, String name, int flags) {
		try {
			UserInfoWrapper userWrapper = UserManagerWrapper.createUser(um, name, flags);
			if(userWrapper != null) {
				return new UserInfoNative(userWrapper);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}
	
}
