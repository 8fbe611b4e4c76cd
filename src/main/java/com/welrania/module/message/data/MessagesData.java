/*
 * Gson model of one message row with id, title, content and ptime. MessageActivity shows title,
 * content and ptime for each row.
 */
package com.welrania.module.message.data;

import com.google.gson.annotations.SerializedName;

public class MessagesData {
	
	/**
	 * 消息ID 
	 */
	@SerializedName("id")
	public String id;
	/**
	 * 标题 
	 */
	@SerializedName("title")
	public String title;
	/**
	 * 内容 
	 */
	@SerializedName("content")
	public String content;
	/**
	 * 时间 
	 */
	@SerializedName("ptime")
	public String ptime;
}
