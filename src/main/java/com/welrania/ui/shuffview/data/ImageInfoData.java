/*
 * Gson reads one carousel row; the panel loads pic as the page image and shows title as its
 * caption.
 */
package com.welrania.ui.shuffview.data;

import com.google.gson.annotations.SerializedName;

public class ImageInfoData
{
	/**
	 * 图片在全路径
	 */
	@SerializedName("pic")
	public String pic = "";
	/**
	 * 图片url<br>
	 */
	@SerializedName("url")
	public String news_url = "";
	/**
	 * 图片说明<br>
	 */
	@SerializedName("title")
	public String title = "";
	/**
	 * 文章id<br>
	 */
	@SerializedName("ID")
	public int id;
}
