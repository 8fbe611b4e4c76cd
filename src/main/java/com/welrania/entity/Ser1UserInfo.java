/*
 * The public fields are written directly, as UserManager does with mAid; a new instance has no id
 * and isLogin false.
 */
package com.welrania.entity;

import java.io.Serializable;

/**
 * The logged-in user.
 */
public class Ser1UserInfo implements Serializable {

	public String mAid;
	public String mPin;
	public boolean isLogin;

	public String getAid() {
		return mAid;
	}

	public String getPin() {
		return mPin;
	}
}
