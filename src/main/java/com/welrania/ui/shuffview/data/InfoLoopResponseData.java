package com.welrania.ui.shuffview.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

/**
 * The JSON key List holds an ExpressNum, read into expressNum.
 */
public class InfoLoopResponseData extends ResultMessage
{
	/**
	 * 处理结果<br>
	 */
	@SerializedName("flag")
	public String flag;
	/**
	 * 处理数<br>
	 */
	@SerializedName("List")
	public ExpressNum expressNum;
	/**
	 * 图片操作结果<br>
	 */
	@SerializedName("Row")
	public List<ImageInfoData> Row;
}
