/*
 * Response entity that extends ResultMessage with the list of courier company entries, which Gson
 * reads from the JSON key "Row".
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 快递公司列表
 */
public class ExpressCompanyInfo extends ResultMessage {

	private static final long serialVersionUID = 1L;

	@SerializedName("Row")
	public List<ExpressCompanyDetailInfo> Row;

	public List<ExpressCompanyDetailInfo> getRow() {
		return Row;
	}

	public void setRow(List<ExpressCompanyDetailInfo> row) {
		Row = row;
	}

}
