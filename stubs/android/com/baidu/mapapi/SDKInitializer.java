/*
 * Stand-in for Baidu's map SDK initializer (the SDK is not served here). It does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Does nothing here; Baidu's sets up the map SDK.
	 */
	public static void initialize(Context context) {
	}
}
