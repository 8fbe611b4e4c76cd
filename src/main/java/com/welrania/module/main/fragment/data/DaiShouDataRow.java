/*
 * Gson row of public String fields, each filled from the JSON key in its SerializedName.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;

public class DaiShouDataRow {
	@SerializedName("address")
	public String  address;
	@SerializedName("Phone")
	public String  Phone;
	/**
	 * The JSON key DisTime fills the field named Gtime, so code searching for DisTime must look
	 * here.
	 */
	@SerializedName("DisTime")
	public String  Gtime;
	@SerializedName("Ptime")
	public String  Ptime;
	@SerializedName("Exp")
	public String  Exp;
	@SerializedName("MoUrl")
	public String  MoUrl;
	@SerializedName("ExpNum")
	public String  ExpNum;
	@SerializedName("status")
	public String  status;
	@SerializedName("Leave_statu")
	public String  Leave_statu;
	@SerializedName("ID")
	public String  id;
	@SerializedName("OrderTime")
	public String  OrderTime;
}
