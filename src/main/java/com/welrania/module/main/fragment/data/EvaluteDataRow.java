/*
 * Gson row of five public strings. Star stays text, so callers parse any rating themselves.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;

public class EvaluteDataRow{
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
