/*
 * Response entity that extends ResultMessage with the list of entries, which Gson reads from the
 * JSON key "Row".
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShouFaShiInfo extends ResultMessage {

	private static final long serialVersionUID = 1L;

	@SerializedName("Row")
	public List<ShouFaShiDetailInfo> Row;

	public List<ShouFaShiDetailInfo> getRow() {
		return Row;
	}

	public void setRow(List<ShouFaShiDetailInfo> row) {
		Row = row;
	}
	
}
