/*
 * Built for each displayImage call and captured by its callbacks; it holds the view strongly until
 * the load finishes, and its url is compared with the view's current one.
 */
package com.welrania.image;

import android.widget.ImageView;

/**
 * One picture request: what to load, where to show it and how to keep it.
 */
public class ImageLoaderInfo {

	public String url;
	public ImageView imageView;
	public DisplayImageOptions options;
	public boolean cacheOnDisc;
	public boolean cacheInMemory;

	public ImageLoaderInfo(String url, ImageView imageView, DisplayImageOptions options, boolean cacheOnDisc,
			boolean cacheInMemory) {
		this.url = url;
		this.imageView = imageView;
		this.options = options;
		this.cacheOnDisc = cacheOnDisc;
		this.cacheInMemory = cacheInMemory;
	}
}
