/*
 * Gson row for WeiResponseFragment, with private fields that Gson fills from their keys by
 * reflection.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;

public class DaiZhiFuDataRow {
	@SerializedName("ID")
	private String ID;
	@SerializedName("Sname")
	private String Sname;
	@SerializedName("Smobile")
	private String Smobile;
	@SerializedName("Saddress")
	private String Saddress;
	@SerializedName("ExpID")
	private String ExpID;
	@SerializedName("ExpNum")
	private String ExpNum;
	@SerializedName("TakingTime")
	private String TakingTime;
	@SerializedName("OrderNum")
	private String OrderNum;

	/**
	 * WeiResponseFragment's list shows getOrderNum, getSname, getSmobile, getTakingTime and
	 * getSaddress, and its click handler sends getExpID and getID as the intent extras expId and
	 * order_id.
	 */
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getSaddress() {
		return Saddress;
	}
	public void setSaddress(String saddress) {
		Saddress = saddress;
	}
	public String getTakingTime() {
		return TakingTime;
	}
	public void setTakingTime(String takingTime) {
		TakingTime = takingTime;
	}
	public String getSname() {
		return Sname;
	}
	public void setSname(String sname) {
		Sname = sname;
	}
	public String getSmobile() {
		return Smobile;
	}
	public void setSmobile(String smobile) {
		Smobile = smobile;
	}
	/**
	 * ExpID comes from the JSON key ExpID and goes out unchanged as the expId extra, so both ends
	 * must agree on that key.
	 */
	public String getExpID() {
		return ExpID;
	}
	public void setExpID(String expID) {
		ExpID = expID;
	}
	public String getOrderNum() {
		return OrderNum;
	}
	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}
	public String getExpNum() {
		return ExpNum;
	}
	public void setExpNum(String expNum) {
		ExpNum = expNum;
	}

}
