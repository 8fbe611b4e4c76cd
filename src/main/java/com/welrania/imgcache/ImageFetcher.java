/*
 * Only stores the context and the sizes passed by BaseAct.getImageFetcher; it does no fetching of
 * its own.
 */
package com.welrania.imgcache;

import android.content.Context;

/**
 * Picture fetcher of a screen, sized to the width and height the screen sets.
 */
public class ImageFetcher {

	private Context mContext;
	private int mImageWidth;
	private int mImageHeight;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}
}
