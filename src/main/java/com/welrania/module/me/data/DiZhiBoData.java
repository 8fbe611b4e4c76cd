/*
 * Gson response model whose "Row" JSON array becomes a list of DiZhiBoRow records.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class DiZhiBoData extends ResultMessage{
	@SerializedName("Row")
	public List<DiZhiBoRow> Row;
}
