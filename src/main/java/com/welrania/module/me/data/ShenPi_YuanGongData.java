/*
 * Gson response model that reads the "Row" JSON array into a list of ShenPi_YuanGongRow items.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class ShenPi_YuanGongData extends ResultMessage {

	@SerializedName("Row")
	public List<ShenPi_YuanGongRow> Row;
}
