/*
 * Gson fills these three counts, kept as unparsed strings, from the List object of the loop
 * response.
 */
package com.welrania.ui.shuffview.data;

import com.google.gson.annotations.SerializedName;

public class ExpressNum
{
	/**
	 * 运单数<br>
	 */
	@SerializedName("W_num")
	public String W_num;
	/**
	 * 收件数<br>
	 */
	@SerializedName("S_num")
	public String S_num;
	/**
	 * 发件数<br>
	 */
	@SerializedName("F_num")
	public String F_num;
}
