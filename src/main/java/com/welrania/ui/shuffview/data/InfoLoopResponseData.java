package com.welrania.ui.shuffview.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

/**
 * The field named List holds an ExpressNum. The generic List type below still resolves to
 * java.util.List.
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
	public ExpressNum List;
	/**
	 * 图片操作结果<br>
	 */
	@SerializedName("Row")
	public List<ImageInfoData> Row;
}
