/*
 * Gson response model whose JSON array under "Row" becomes a list of BindPhoneRow entries.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class BindPhoneData extends ResultMessage {
	@SerializedName("Row")
	public List<BindPhoneRow> Row;
}
