/*
 * Gson response model listing SelAddressDetaiInfo entries from the JSON "Row" array; the public
 * field and its getter and setter refer to the same list.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class SelAddressInfo extends ResultMessage {

	private static final long serialVersionUID = 1L;

	@SerializedName("Row")
	public List<SelAddressDetaiInfo> Row;

	public List<SelAddressDetaiInfo> getRow() {
		return Row;
	}

	public void setRow(List<SelAddressDetaiInfo> row) {
		Row = row;
	}
}
