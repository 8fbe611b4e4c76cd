package com.welrania.image;

import android.graphics.Bitmap;

/**
 * 图片下载回调
 */
public interface ImageLoaderCallBackPrivate {

	/**
	 * 下载图片成功后回调
	 */
	public void onLoaderSuccess(Bitmap bitmap, ImageLoaderInfo imageLoaderInfo);

	/**
	 * 下载图片失败后回调
	 */
	public void onLoaderFailure(int errorCode);

}
