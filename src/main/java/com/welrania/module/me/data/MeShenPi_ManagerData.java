/*
 * Gson response model that reads the "Row" JSON array into a list of MeShenPi_ManagerRow items.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class MeShenPi_ManagerData extends ResultMessage {

	@SerializedName("Row")
	public List<MeShenPi_ManagerRow> Row;
}
