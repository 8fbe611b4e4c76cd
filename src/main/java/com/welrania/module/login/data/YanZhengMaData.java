/*
 * Gson model for the verification-code reply: ResultMessage fields plus the string under JSON key
 * "Verify".
 */
package com.welrania.module.login.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

/**
 * 验证码返回值
 * 
 */
public class YanZhengMaData extends ResultMessage {

	@SerializedName("Verify")
	public String Verify;
}
