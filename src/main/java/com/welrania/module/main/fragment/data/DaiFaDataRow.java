/*
 * Gson row made only of public String fields, each filled from the JSON key in its SerializedName.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;

public class DaiFaDataRow  {
	@SerializedName("TakingTime")
	public String  TakingTime;
	@SerializedName("Saddress")
	public String  Saddress;
	@SerializedName("Sname")
	public String  Sname;
	@SerializedName("Smobile")
	public String  Smobile;
	@SerializedName("ptime")
	public String  ptime;
	/**
	 * The JSON key expressId fills ExpId, and ID fills id. Renaming a field is harmless only while
	 * its annotation keeps the key.
	 */
	@SerializedName("expressId")
	public String  ExpId;
	@SerializedName("Exp")
	public String  Exp;
	@SerializedName("ExpNum")
	public String  ExpNum;
	@SerializedName("status")
	public String  status;
	@SerializedName("OrderNum")
	public String  OrderNum;
	@SerializedName("Leave_statu")
	public String  Leave_statu;
	@SerializedName("ID")
	public String  id;
}
