/*
 * Gson fills the private fields by reflection from the keys named in SerializedName, which must
 * match the server's case exactly; a missing key leaves its field null. Every value, status
 * included, stays a string, so compare it with "1" rather than parsing it. The class has only
 * getters, so a parsed reply is read-only to its users; code and message come from ResultMessage.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of TakingDetail: one send order. Sname, Smobile and Saddress are the recipient's.
 */
public class TakingDetailInfo extends ResultMessage {

	private static final long serialVersionUID = 1L;

	@SerializedName("title")
	private String title; // 快递公司
	@SerializedName("phone")
	private String phone; // 收发室电话
	@SerializedName("status")
	private String status; // 1 等待揽收
	@SerializedName("Sname")
	private String Sname;
	@SerializedName("Smobile")
	private String Smobile;
	@SerializedName("Saddress")
	private String Saddress;
	@SerializedName("Vid")
	private String Vid;
	@SerializedName("type")
	private String type;
	@SerializedName("OrderNum")
	private String OrderNum;
	@SerializedName("TakingTime")
	private String TakingTime;
	@SerializedName("ExpID")
	private String ExpID;
	@SerializedName("Taking_id")
	private String Taking_id;

	public String getTitle() {
		return title;
	}

	public String getPhone() {
		return phone;
	}

	public String getStatus() {
		return status;
	}

	public String getSname() {
		return Sname;
	}

	public String getSmobile() {
		return Smobile;
	}

	public String getSaddress() {
		return Saddress;
	}

	public String getVid() {
		return Vid;
	}

	public String getType() {
		return type;
	}

	public String getOrderNum() {
		return OrderNum;
	}

	public String getTakingTime() {
		return TakingTime;
	}

	public String getExpID() {
		return ExpID;
	}

	public String getTaking_id() {
		return Taking_id;
	}

}
