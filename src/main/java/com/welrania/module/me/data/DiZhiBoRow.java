/*
 * One element of the "Row" array; Gson copies each JSON key named in an annotation into the
 * matching public string field.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;

public class DiZhiBoRow {
	@SerializedName("ID")
	public String id;
	@SerializedName("Phone")
	public String Phone;
	@SerializedName("DetailAddress")
	public String DetailAddress;
	@SerializedName("Province")
	public String Province;
	@SerializedName("Name")
	public String Name;
	@SerializedName("Checked")
	public String checked;
}
