/*
 * Serializable holder for one courier company entry. Gson fills the name, ID, delivery time and
 * price-table type as strings from the JSON keys shown. ExpressCompanyInfo carries a list of these
 * entries. The selected flag starts false and changes only when it is deserialized or when
 * setSelected is called.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 快递公司信息
 */
public class ExpressCompanyDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("express")
	private String express;// 快递公司名称

	@SerializedName("expressId")
	private String expressId;// 快递公司ID

	private boolean isSelected = false;// 是否选中

	@SerializedName("ordertime")
	private String ordertime;// 派送时间

	@SerializedName("pricetable")
	private String pricetable;// 价格表类型

	public String getExpressId() {
		return expressId;
	}

	public void setExpressId(String expressId) {
		this.expressId = expressId;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getPricetable() {
		return pricetable;
	}

	public void setPricetable(String pricetable) {
		this.pricetable = pricetable;
	}
}
