/*
 * Gson fills both fields from "order_no" and "charge"; charge stays an unparsed JSON string and is
 * passed on as it stands.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of PAYCHARGE: the payment order number and the charge handed to the payment client.
 */
public class Zhifu extends ResultMessage {

	private static final long serialVersionUID = 1L;

	@SerializedName("order_no")
	private String order_no; // 支付单号

	@SerializedName("charge")
	private String charge; // 支付凭据(JSON)

	public String getOrder_no() {
		return order_no;
	}

	public String getCharge() {
		return charge;
	}

}
