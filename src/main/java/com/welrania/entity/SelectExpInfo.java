/*
 * Response entity that extends ResultMessage with the list of country entries, which Gson reads
 * from the JSON key "Row".
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SelectExpInfo extends ResultMessage {

	private static final long serialVersionUID = 1L;

	@SerializedName("Row")
	public List<SelectExpDetailInfo> Row; // 国家信息

	public List<SelectExpDetailInfo> getRow() {
		return Row;
	}

	public void setRow(List<SelectExpDetailInfo> row) {
		Row = row;
	}
}
