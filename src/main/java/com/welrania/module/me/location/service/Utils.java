/*
 * String constants naming coordinate types, plus a public, non-final array of five float weight
 * factors.
 */
package com.welrania.module.me.location.service;

public class Utils {


	public static final String CoorType_GCJ02 = "gcj02";
	
	/**
	 * 百度经纬度坐标系
	 */
	public static final String CoorType_BD09LL = "bd09ll";
	
	/**
	 * 百度墨卡托
	 */
	public static final String CoorType_BD09MC = "bd09";
	
	
	/**
	 * float, 质量因子
	 */
	public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f};	
}
