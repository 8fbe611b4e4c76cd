/*
 * Integer error codes for image display, grouped by range: 1001 and 1002 for widget problems, 2001
 * to 2003 for network problems, and 3004.
 */
package com.welrania.image;

public class DisplayImageErrorCode {
	/**
	 * 显示图片错误的widget类型错误
	 */
	public static final int DISPLAY_ERROR_WIDGET_TYPE = 1001;

	/**
	 * 显示图片错误的widget===null
	 */
	public static final int DISPLAY_ERROR_WIDGET_NULL = 1002;
	/**
	 * 显示图片的网络网络不正常
	 */
	public static final int DISPLAY_ERROR_NET_CONNECTION = 2001;
	/**
	 * url格式不对
	 */
	public static final int DISPLAY_ERROR_NET_URL_FORMAT = 2002;
	/**
	 * 网络连接超时
	 */
	public static final int DISPLAY_ERROR_NET_TIMEOUT = 2003;
	
	/**
	 * Has no Javadoc, unlike the others, and is the only code in the 3000 range.
	 */
	public static final int DISPLAY_ERROR_IMAGE_NOT_FOUND = 3004;
}
