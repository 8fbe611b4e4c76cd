/*
 * Gson fills the fields from "ID", "Name" and "isopen". isopen stays a string, so compare it with
 * "1"; it is null when the key is missing.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One mail room of the user; isopen "1" means it takes sends.
 */
public class SelectMailRoomDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("ID")
	private String id; // 收发室ID

	@SerializedName("Name")
	private String name; // 收发室名称

	@SerializedName("isopen")
	private String isopen; // 是否开通寄件

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIsopen() {
		return isopen;
	}

}
