/*
 * Has the same fields, keys and superclass as SearchEvaluteData, so one JSON object parses the
 * same into either class.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

public class SearchEvaluteDataRow extends ResultMessage {
	@SerializedName("Star")
	public String  Star;
	@SerializedName("Content")
	public String  Content;
	@SerializedName("Exp_name")
	public String  Exp_name;
	@SerializedName("ExpNum")
	public String  ExpNum;
	@SerializedName("Exp_pic")
	public String  Exp_pic;

}
