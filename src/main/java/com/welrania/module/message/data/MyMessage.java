/*
 * Result whose Row field Gson fills with a list of MessageData entries.
 */
package com.welrania.module.message.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class MyMessage extends ResultMessage {

	@SerializedName("Row")	
	public List<MessageData> Row;
}
