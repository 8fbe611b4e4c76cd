/*
 * Gson model for the login reply: ResultMessage fields plus the string under JSON key "Aid".
 */
package com.welrania.module.login.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

/**
 * 登录 成功后返回值
 * 
 */
public class LoginData extends ResultMessage {

	@SerializedName("Aid")
	public String Aid;
}
