/*
 * Gson model for the terms body, bound to JSON keys "Content" and "Title"; the lower-case title
 * field is still bound by its annotation.
 */
package com.welrania.module.login.data;

import com.google.gson.annotations.SerializedName;

/**
 * 服务条款内容
 * 
 */
public class TiaoKuanRow {

	@SerializedName("Content")
	public String Content;
	@SerializedName("Title")
	public String title;

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}
}
