/*
 * Writes images to files and returns the written file's path. The Bitmap overloads encode the
 * image as JPEG at quality 100 into bytes, then hand them to the byte overload. The byte overload
 * writes them into a directory, creating it if needed and defaulting to the app's cache folder
 * under external storage. Every save returns an empty string when building the path, opening,
 * writing or closing fails.
 */
package com.welrania.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

	/** 将图片保存到/Android/data/包名/cache目录下的fileName文件中 */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		// The empty path makes the byte overload fall back to the external cache directory.
		return saveFile(context, "", fileName, bitmap);
	}

	/**
	 * 将bitmap保存到filePath目录下的fileName文件中
	 * 
	 * @param filePath
	 *            文件路径，如：/mnt/sdcard/
	 * @param fileName
	 *            文件名
	 * @param bitmap
	 *            文件
	 */
	public static String saveFile(Context context, String filePath, String fileName, Bitmap bitmap) {
		byte[] b = bitmapToBytes(bitmap);
		return saveFile(context, filePath, fileName, b);
	}

	/**
	 * 将bitmap转成byte数组
	 * 
	 * @param bm
	 *            bitmap对象
	 * @return byte数组
	 */
	public static byte[] bitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, and JPEG keeps no alpha channel. A null bitmap
		// throws a NullPointerException here.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/** 将数据保存到filePath目录下的fileName文件中，filePath为空时保存到/Android/data/包名/cache目录下 */
	@SuppressLint("SimpleDateFormat")
	public static String saveFile(Context context, String filePath, String fileName, byte[] data) {
		FileOutputStream fileOutputStream = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String date = formatter.format(new Date());
		String fullPath = "";
		try {
			String suffix = "";
			// Null, empty or whitespace-only paths all fall back. For example, package com.x gives
			// the external root followed by /Android/data/com.x/cache/.
			if (filePath == null || filePath.trim().length() == 0) {
				String androidPath = "/Android/data/" + context.getPackageName() + "/cache/";
				filePath = Environment.getExternalStorageDirectory().getPath() + androidPath;
			}
			File file = new File(filePath);
			if (!file.exists()) {
				// Also creates missing parent directories. If creation fails, opening the stream
				// below throws, and the catch returns an empty path.
				file.mkdirs();
			}
			File fulleFile = new File(filePath, fileName + suffix);

			// The path is recorded before writing, so the catch and close handlers must reset it
			// to signal failure.
			fullPath = fulleFile.getPath();
			fileOutputStream = new FileOutputStream(new File(filePath, fileName + suffix));
			fileOutputStream.write(data);

		} catch (Exception e) {
			// Any exception is swallowed here and turned into an empty result instead of
			// propagating to the caller.
			fullPath = "";
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					// A failed close also counts as failure, even after a successful write.
					fullPath = "";
				}
			}
		}

		return fullPath;
	}

	/**
	 * 获取SD卡路径
	 * 
	 * @return string 返回SD卡路径
	 */
	private static String getSDPath() {
		// When external storage is not mounted, falls back to the system root directory. Returns
		// an empty string only if the chosen directory is null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			sdDir = Environment.getRootDirectory();
		}
		return sdDir != null ? sdDir.toString() : "";
	}
}
