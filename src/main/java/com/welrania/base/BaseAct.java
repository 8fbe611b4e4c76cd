/*
 * Base screen that keeps itself as a context and builds an ImageFetcher from sizes a subclass sets
 * beforehand.
 */
package com.welrania.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welrania.imgcache.ImageFetcher;

/**
 * Base of every screen.
 */
public class BaseAct extends FragmentActivity {

	/**
	 * Null until onCreate runs.
	 */
	protected Context context;

	private int imageFetcherWidth;
	private int imageFetcherHeight;

	/** Hands on a result that a screen receives for another part of it. */
	public interface IActivityResultListener {
		void onActivityResultListener(int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/** Tag of this screen's requests; works before the screen is attached. */
	public String getTag() {
		return getClass().getName();
	}

	public void goActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void setImageFetcherWidth(int width) {
		imageFetcherWidth = width;
	}

	public void setImageFetcherHeight(int height) {
		imageFetcherHeight = height;
	}

	/**
	 * Builds a new fetcher on each call from the current sizes, so setImageFetcherWidth and
	 * setImageFetcherHeight must come first; sizes never set stay 0.
	 */
	public ImageFetcher getImageFetcher() {
		return new ImageFetcher(this, imageFetcherWidth, imageFetcherHeight);
	}
}
