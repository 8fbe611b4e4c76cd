/*
 * Gson response whose Row list feeds WeiResponseFragment. Row may be null, and that fragment
 * checks it.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class DaiZhiFuData extends ResultMessage{
	@SerializedName("Row")
	public List<DaiZhiFuDataRow> Row;
}
