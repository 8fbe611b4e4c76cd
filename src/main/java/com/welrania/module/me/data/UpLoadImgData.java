/*
 * Gson response model carrying the string from the JSON key "path" beside ResultMessage's own
 * fields.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

public class UpLoadImgData extends ResultMessage {

	@SerializedName("path")
	public String path;
}
