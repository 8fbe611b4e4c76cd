/*
 * Stand-in for xUtils' BitmapCommonUtils (com.lidroid.xutils.bitmap), which no registry serves here:
 * the screen size, as the largest size BitmapUtils loads a picture at.
 */
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new BitmapSize(metrics.widthPixels, metrics.heightPixels);
	}
}
