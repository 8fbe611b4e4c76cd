/*
 * Gson response model that reads the JSON "Row" array into a list of SelectcityRow entries.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class SelectCityData extends ResultMessage {

	private static final long serialVersionUID = 1L;

	@SerializedName("Row")
	public List<SelectcityRow> Row;
}
