/*
 * Shows short toasts through the application context stored by init, so no activity is needed.
 * init must run before any show, since mContext is set only there.
 */
package com.welrania.tools;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from anywhere, with the application context given at start.
 */
public class Toaster {

	private static Context mContext;

	public static void init(Application application) {
		mContext = application;
	}

	public static void show(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * resId is a string resource id, resolved by Toast from the stored context.
	 */
	public static void show(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
