package com.welrania.common;

/**
 * 存放SharePrefer的key
 * 
 */

public class SharePreferKey {
	/**
	 * 是否第一次启动
	 */
	public static final String ISFIRST = "first";
}
