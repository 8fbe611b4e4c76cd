/*
 * Only stores the Context passed to its constructor; the class has no other state and no methods.
 */
package com.welrania.module.me.location.service;

import android.content.Context;

/**
 * Location client of the app. Baidu's location SDK is not available, so it only keeps the context.
 */
public class LocationService {

	private Context mContext;

	public LocationService(Context context) {
		mContext = context;
	}
}
