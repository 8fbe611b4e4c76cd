/*
 * Response entity that extends ResultMessage with the "Row" list of warehouses, reachable only
 * through the public field.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SelectMailRoomInfo extends ResultMessage {

	private static final long serialVersionUID = 1L;

	@SerializedName("Row")
	public List<SelectMailRoomDetailInfo> Row; // 服务器支持寄到的仓库

}
