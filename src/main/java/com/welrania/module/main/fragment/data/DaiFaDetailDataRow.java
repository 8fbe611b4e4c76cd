/*
 * Gson model in which one JSON object carries both the ResultMessage fields and sixteen detail
 * strings at top level.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

/**
 * Gson fills the private fields by reflection using the SerializedName keys, bypassing the
 * setters, so the getters and setters only serve code that builds or reads an instance by hand.
 */
public class DaiFaDetailDataRow extends ResultMessage {
	@SerializedName("Aid")
	private String Aid;
	@SerializedName("Fname")
	private String Fname;
	@SerializedName("Fmobile")
	private String Fmobile;
	@SerializedName("Faddress")
	private String Faddress;
	@SerializedName("Smobile")
	private String Smobile;
	@SerializedName("Sname")
	private String Sname;
	@SerializedName("Saddress")
	private String Saddress;
	@SerializedName("Money")
	private String Money;
	@SerializedName("ExpNum")
	private String ExpNum;
	@SerializedName("TakingTime")
	private String TakingTime;
	@SerializedName("status")
	private String status;
	@SerializedName("Etime")
	private String Etime;
	@SerializedName("title")
	private String title;
	@SerializedName("Vphone")
	private String Vphone;
	/**
	 * The key here is ExpID, unlike DaiFaDataRow, which reads expressId, so the two row types
	 * expect different JSON for the same kind of id.
	 */
	@SerializedName("ExpID")
	private String ExpID;
	/**
	 * Order is a plain string field from the JSON key Order. Because Gson matches by annotation,
	 * the capitalised field name has no effect on parsing.
	 */
	@SerializedName("Order")
	private String Order;
	/**
	 * Each accessor pair only reads or writes its matching field, with no conversion or null
	 * handling, so numbers such as Money stay text and callers must parse them themselves.
	 */
	public String getAid() {
		return Aid;
	}
	public void setAid(String aid) {
		Aid = aid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getExpNum() {
		return ExpNum;
	}
	public void setExpNum(String expNum) {
		ExpNum = expNum;
	}
	public String getExpID() {
		return ExpID;
	}
	public void setExpID(String expID) {
		ExpID = expID;
	}
	public String getFname() {
		return Fname;
	}
	public void setFname(String fname) {
		Fname = fname;
	}
	public String getFmobile() {
		return Fmobile;
	}
	public void setFmobile(String fmobile) {
		Fmobile = fmobile;
	}
	public String getFaddress() {
		return Faddress;
	}
	public void setFaddress(String faddress) {
		Faddress = faddress;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMoney() {
		return Money;
	}
	public void setMoney(String money) {
		Money = money;
	}
	public String getOrder() {
		return Order;
	}
	public void setOrder(String order) {
		Order = order;
	}
	public String getEtime() {
		return Etime;
	}
	public void setEtime(String etime) {
		Etime = etime;
	}
	public String getVphone() {
		return Vphone;
	}
	public void setVphone(String vphone) {
		Vphone = vphone;
	}
}
