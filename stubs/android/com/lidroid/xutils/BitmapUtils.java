/*
 * Stand-in for xUtils' BitmapUtils (com.lidroid.xutils), which no registry serves here: loads the
 * picture at a URL off the main thread, scaled down to the set maximum size, and shows it in a view.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {

	/**
	 * One map is shared by every instance, with no size limit, no eviction and no disk cache,
	 * whereas xUtils bounds its memory cache and also caches to disk.
	 */
	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean memoryCacheEnabled = true;
	private BitmapSize maxSize;

	public BitmapUtils(Context context) {
		this.context = context;
		maxSize = BitmapCommonUtils.getScreenSize(context);
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void configDefaultBitmapMaxSize(BitmapSize size) {
		maxSize = size;
	}

	public void display(final View view, final String url) {
		Bitmap cached;
		synchronized (memoryCache) {
			cached = memoryCacheEnabled ? memoryCache.get(url) : null;
		}
		if (cached != null) {
			show(view, cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				// A failed load leaves the view as it was; xUtils can show a set failure picture
				// instead.
				if (bitmap == null) {
					return;
				}
				if (memoryCacheEnabled) {
					synchronized (memoryCache) {
						memoryCache.put(url, bitmap);
					}
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						show(view, bitmap);
					}
				});
			}
		}).start();
	}

	private Bitmap load(String url) {
		try (InputStream in = new URL(url).openStream()) {
			byte[] data = in.readAllBytes();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			while (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0
					&& (options.outWidth / (options.inSampleSize * 2) >= maxSize.getWidth()
					|| options.outHeight / (options.inSampleSize * 2) >= maxSize.getHeight())) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
