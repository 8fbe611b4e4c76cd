/*
 * One entry of the "Row" array; Gson copies each annotated JSON key into the matching public
 * string and leaves the field null when that key is absent.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;

public class ShenPi_YuanGongRow {
	@SerializedName("ID")
	public String id;
	@SerializedName("Status")
	public String Status;
	@SerializedName("Time")
	public String Time;
	@SerializedName("Address")
	public String Address;
	@SerializedName("Phone")
	public String Phone;
	@SerializedName("Name")
	public String Name;
	@SerializedName("OrderNumber")
	public String OrderNumber;
}
