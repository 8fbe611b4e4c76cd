/*
 * displayImage records the url as the view's current one. It then either answers at once from the
 * memory cache or shows the stub and hands the load to a three-thread pool. load tries the disk
 * file named by the url's MD5, then the network. The result is posted back to the main thread,
 * where the callback caches it and sets it only if the view still wants that url. One instance is
 * shared through getInstance.
 */
package com.welrania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.welrania.imgcache.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows pictures from their URLs in ImageViews. Pictures load on worker threads and are kept in
 * memory (and, when asked, in the disk cache); a view shows only the picture last asked for it.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private Context mContext;
	private File mDiscCacheDir;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Weak keys let a view that is gone drop out. A later displayImage on the same view replaces
	 * its url, so an older load's result is dropped.
	 */
	private Map<ImageView, String> mViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			// Daemon threads don't keep the process alive for pending loads.
			thread.setDaemon(true);
			return thread;
		}
	});

	private ImageLoader(Context context) {
		// The singleton keeps the application context, not the screen that first asked for it.
		mContext = context.getApplicationContext();
		mDiscCacheDir = ImageCache.getDiskCacheDir(mContext, "imageloader");
		// The limit is in bytes, one eighth of the heap: with a 256 MB heap, 32 MB of bitmaps fit
		// before the least-recently used are evicted.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, null);
	}

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		displayImage(url, imageView, options, true);
	}

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options, boolean cacheOnDisc) {
		displayImage(url, imageView, options, cacheOnDisc, true);
	}

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options, boolean cacheOnDisc,
			boolean cacheInMemory) {
		if (imageView == null) {
			return;
		}
		final ImageLoaderInfo info = new ImageLoaderInfo(url, imageView, options, cacheOnDisc, cacheInMemory);
		// Recorded before any early return, so even a failing or cached request supersedes any
		// load still running for this view.
		mViewUrls.put(imageView, url);
		final ImageLoaderCallBackPrivate callBack = new ImageLoaderCallBackPrivate() {

			@Override
			public void onLoaderSuccess(Bitmap bitmap, ImageLoaderInfo imageLoaderInfo) {
				if (imageLoaderInfo.cacheInMemory) {
					mMemoryCache.put(imageLoaderInfo.url, bitmap);
				}
				// The bitmap is cached even when the view has moved on to another url.
				if (isCurrent(imageLoaderInfo)) {
					imageLoaderInfo.imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoaderFailure(int errorCode) {
				if (isCurrent(info) && info.options != null && info.options.imageOnFail != 0) {
					info.imageView.setImageResource(info.options.imageOnFail);
				}
			}
		};
		// An empty or null url fails at once on the caller's thread, showing the fail picture if
		// one is set.
		if (TextUtils.isEmpty(url)) {
			callBack.onLoaderFailure(DisplayImageErrorCode.DISPLAY_ERROR_NET_URL_FORMAT);
			return;
		}
		// A hit skips the stub and the worker. With cacheInMemory false nothing is put here,
		// though an earlier request may already have cached the same url.
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (options != null && options.stubImage != 0) {
			imageView.setImageResource(options.stubImage);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays set when load returns null without throwing: a non-200 reply, or bytes
				// that don't decode.
				int errorCode = DisplayImageErrorCode.DISPLAY_ERROR_IMAGE_NOT_FOUND;
				Bitmap loaded = null;
				try {
					loaded = load(info);
				} catch (MalformedURLException e) {
					errorCode = DisplayImageErrorCode.DISPLAY_ERROR_NET_URL_FORMAT;
				} catch (SocketTimeoutException e) {
					errorCode = DisplayImageErrorCode.DISPLAY_ERROR_NET_TIMEOUT;
				} catch (IOException e) {
					errorCode = DisplayImageErrorCode.DISPLAY_ERROR_NET_CONNECTION;
				}
				final Bitmap bitmap = loaded;
				final int code = errorCode;
				// Views may only be touched on the main thread, so the result is handed there.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							callBack.onLoaderSuccess(bitmap, info);
						} else {
							callBack.onLoaderFailure(code);
						}
					}
				});
			}
		});
	}

	private boolean isCurrent(ImageLoaderInfo info) {
		return TextUtils.equals(info.url, mViewUrls.get(info.imageView));
	}

	/** The picture from the disk cache, or else from the net (then kept on disk if asked). */
	private Bitmap load(ImageLoaderInfo info) throws IOException {
		// Named by the url's MD5, so one url always maps to one file; a file that fails to decode
		// falls through to the network.
		File file = new File(mDiscCacheDir, md5(info.url));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
		// 15 s each for connecting and for reading.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		byte[] data;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			data = readAll(conn.getInputStream());
		} finally {
			// Runs even after a non-200 reply or a failed read.
			conn.disconnect();
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Only bytes that decode are written to disk.
		if (bitmap != null && info.cacheOnDisc) {
			FileUtil.saveFile(mContext, mDiscCacheDir.getPath(), file.getName(), data);
		}
		return bitmap;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte gives two lowercase hex digits, 32 in all; -1 prints as ff because the
				// formatter widens a Byte by 2^8.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Without MD5, the name is the url's hash code in decimal.
			return String.valueOf(text.hashCode());
		}
	}
}
