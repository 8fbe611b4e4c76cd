/*
 * Gson response model holding four strings read from the JSON keys "Version", "ptime", "url" and
 * "content".
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

public class VersionData extends ResultMessage{
	@SerializedName("Version")
	public String Version;
	@SerializedName("ptime")
	public String ptime;
	@SerializedName("url")
	public String url;
	@SerializedName("content")
	public String content;
}
