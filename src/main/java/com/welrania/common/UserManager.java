/*
 * Static session state for the whole process: the access code, the nickname and the user info,
 * whose mAid doubles as the user id. Every caller shares one Ser1UserInfo until setUserInfo or
 * doLogout replaces it.
 */
package com.welrania.common;

import android.content.Context;

import com.welrania.entity.Ser1UserInfo;

/**
 * The session of this process: the server's access code and the logged-in user.
 */
public class UserManager {

	private static String myActcode;
	private static String userNickname;
	private static Ser1UserInfo userInfo = new Ser1UserInfo();

	public static String getMyActcode() {
		return myActcode;
	}

	public static void setMyActcode(String actcode) {
		myActcode = actcode;
	}

	/** The user id is kept in the user info, where most screens read it. */
	public static String getUserId() {
		// Null before login and after doLogout, since a new Ser1UserInfo starts with no id.
		return userInfo.mAid;
	}

	public static void setUserId(String aid) {
		userInfo.mAid = aid;
	}

	public static void setUserNickname(String nickname) {
		userNickname = nickname;
	}

	public static Ser1UserInfo getUserInfo() {
		return userInfo;
	}

	/** Keeps the id already set when the given info has none. */
	public static void setUserInfo(Ser1UserInfo info) {
		if (info.mAid == null) {
			info.mAid = userInfo.mAid;
		}
		userInfo = info;
	}

	/**
	 * Only the user info and nickname reset; the access code set by setMyActcode stays.
	 */
	public static void doLogout(Context context) {
		userInfo = new Ser1UserInfo();
		userNickname = null;
	}
}
