/*
 * Turns an image file into JPEG Base64 text in two decode passes. The first pass reads only the
 * size, which chooses a power-of-two sample; the second decodes at that sample, and a final
 * scaling fits the exact bounds.
 */
package com.welrania.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class Base64StringTool {

	/**
	 * Reads the picture at path, scales it to fit within width x height (keeping its shape),
	 * compresses it as JPEG and returns it as Base64 with the given android.util.Base64 flags
	 * (2 = NO_WRAP). Returns null when the file is no picture.
	 */
	public static String fileToBase64(String path, int width, int height, int flags) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving again would still leave a side at or above its bound.
		// For example, 4000x3000 with bounds 800x600 gives sample 4, which decodes at 1000x750;
		// the scale 0.8 then yields 800x600.
		while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Only shrinks: an image already within the bounds keeps its decoded size. Math.max keeps
		// each side at least 1 pixel.
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return android.util.Base64.encodeToString(out.toByteArray(), flags);
	}
}
