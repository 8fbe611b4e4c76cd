/*
 * Gson model for the registration reply: ResultMessage fields plus the string under JSON key
 * "Aid".
 */
package com.welrania.module.login.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

/**
 * 注册 成功后返回值
 * 
 */
public class RegisteredData extends ResultMessage {

	@SerializedName("Aid")
	public String Aid;
}
