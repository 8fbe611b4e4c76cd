/*
 * Gson model of one message with id, title and content. MyMessage holds a list of these.
 */
package com.welrania.module.message.data;

import com.google.gson.annotations.SerializedName;

public class MessageData {
	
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
}
