/*
 * Serializable entry whose one string Gson reads from the JSON key "ShouFaShi". Its two boxed
 * Boolean flags start null.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShouFaShiDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Public field with no accessors and no annotation, so it stays null until assigned.
	 */
	public Boolean isEnd;


	@SerializedName("ShouFaShi")
	private String shoufashi;

	private Boolean isCheck;

	public Boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(Boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getShoufashi() {
		return shoufashi;
	}

	public void setShoufashi(String shoufashi) {
		this.shoufashi = shoufashi;
	}

}
