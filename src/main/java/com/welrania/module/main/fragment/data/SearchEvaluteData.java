/*
 * Carries EvaluteDataRow's five fields at top level beside the ResultMessage fields, so a response
 * parses into one entry instead of a Row list.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

public class SearchEvaluteData extends ResultMessage{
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
