/*
 * A single element of the "Row" array, carrying the JSON "Mobile" value as a string.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;

public class BindPhoneRow {
	@SerializedName("Mobile")
	public String Mobile;
}
