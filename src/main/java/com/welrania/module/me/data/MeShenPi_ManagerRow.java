/*
 * One item of the "Row" array, holding six strings from the annotated keys; it also extends
 * ResultMessage, so Gson fills any inherited fields from each item too.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

public class MeShenPi_ManagerRow extends ResultMessage{

    @SerializedName("ID")
	public String id;
	@SerializedName("Status")
	public String status;
	@SerializedName("Name")
	public String name;
	@SerializedName("Phone")
	public String phone;
	@SerializedName("OrderTime")
	public String orderTime;
	@SerializedName("DingDanNumber")
	public String dingDanNumber;
}
