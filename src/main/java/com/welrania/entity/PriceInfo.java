/*
 * Price response that extends ResultMessage. Gson fills both strings by reflection from
 * "Isupprice" and "Price". Because setPrice ignores its argument, only deserialized data ever sets
 * the price.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

public class PriceInfo extends ResultMessage {

	private static final long serialVersionUID = 1L;
	/**
	 * 是否有上涨价格
	 */
	@SerializedName("Isupprice")
	private String Isupprice;
	/**
	 * 在线购买价格
	 */
	@SerializedName("Price")
	private String Price;

	public String getIsupprice() {
		return Isupprice;
	}

	public void setIsupprice(String isupprice) {
		Isupprice = isupprice;
	}

	public String getPrice() {
		return Price;
	}

	// 价格只由服务器数据填充，此处不做设置
	public void setPrice(String price) {
	}

}
