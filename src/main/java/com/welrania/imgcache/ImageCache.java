/*
 * Gives ImageLoader its disk cache folder.
 */
package com.welrania.imgcache;

import android.content.Context;

import java.io.File;

public class ImageCache {

	/** The folder uniqueName under the app's cache (external when there is one), created if absent. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Null when external storage isn't available, hence the fallback to the internal cache
		// folder.
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File dir = new File(cacheDir, uniqueName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
