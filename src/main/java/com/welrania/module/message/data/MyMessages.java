/*
 * Response read by MessageActivity: the result code plus a Row list of MessagesData entries.
 */
package com.welrania.module.message.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class MyMessages extends ResultMessage {

	@SerializedName("Row")	
	public List<MessagesData> Row;
}
