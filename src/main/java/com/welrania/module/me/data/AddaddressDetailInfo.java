/*
 * Gson response model holding one id read from the JSON key "Aid", which is reached through a
 * plain getter and setter.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

public class AddaddressDetailInfo extends ResultMessage{

	private static final long serialVersionUID = 1L;

	@SerializedName("Aid")
	private String Aid;

	public String getAid() {
		return Aid;
	}

	public void setAid(String aid) {
		Aid = aid;
	}
}
