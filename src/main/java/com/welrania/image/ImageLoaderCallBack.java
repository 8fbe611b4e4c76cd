package com.welrania.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片下载回调
 */
public interface ImageLoaderCallBack {

	/**
	 * 下载图片成功后回调
	 * 
	 * @param imageWidget
	 *            显示图片对应的widget
	 * @param bitmap
	 *            下载的bitmap
	 * @param picUrl
	 *            图片链接
	 */
	public void onLoaderSuccess(View imageWidget, Bitmap bitmap, String picUrl);

	/**
	 * 下载图片失败后回调
	 * 
	 * @param errorCode
	 */
	public void onLoaderFailure(int errorCode);
}
