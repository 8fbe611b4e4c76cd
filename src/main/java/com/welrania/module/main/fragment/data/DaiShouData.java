/*
 * Gson response holding a DaiShouDataRow list under the JSON key Row, plus the ResultMessage
 * fields.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class DaiShouData extends ResultMessage{
	@SerializedName("Row")
	public List<DaiShouDataRow> Row;
}
