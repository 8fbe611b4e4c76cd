/*
 * Gson fills id from the "ID" key; the reply's code and message come from ResultMessage.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of PUTORDER: the id of the order just placed.
 */
public class PutOrderInfo extends ResultMessage {

	private static final long serialVersionUID = 1L;

	@SerializedName("ID")
	private String id; // 订单ID

	public String getId() {
		return id;
	}

}
