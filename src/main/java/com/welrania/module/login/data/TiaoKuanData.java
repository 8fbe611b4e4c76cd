/*
 * Gson model for the terms reply: ResultMessage fields plus the nested "Row" object mapped to
 * TiaoKuanRow.
 */
package com.welrania.module.login.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

/**
 * 服务条款返回值
 */
public class TiaoKuanData  extends ResultMessage {

	@SerializedName("Row")
	public TiaoKuanRow Row ;

}
