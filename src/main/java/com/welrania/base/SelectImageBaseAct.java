/*
 * Subclasses call takePhotos or selectPicture. onActivityResult then reports the raw picture
 * through onGetLocatImage, starts the crop app on it, and reports the crop's output file through
 * onCropBack. The two temp paths live in fields between these round trips, so one selection must
 * finish before another begins.
 */
package com.welrania.base;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.welrania.GuoAoApplication;

import java.io.File;

/**
 * A screen that gets a picture from the camera or the gallery, has it cropped and hands on the
 * cropped file. Its request codes stay apart from the ones its screens use.
 */
public abstract class SelectImageBaseAct extends LoadingAct {

	/**
	 * Hex codes 0x101–0x103 (257–259); a subclass that overrides onActivityResult must call super
	 * for these results to arrive.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0x101;
	private static final int REQUEST_SELECT_PICTURE = 0x102;
	private static final int REQUEST_CROP = 0x103;

	/**
	 * Read back when the camera returns; the result intent isn't used for the photo.
	 */
	private String mPhotoPath;
	private String mCropPath;

	/** The cropped picture's file. */
	public abstract void onCropBack(String imagePath);

	/** The picture as taken or picked, before cropping. */
	public abstract void onGetLocatImage(String imagePath);

	/** Opens the camera app, which writes the photo into a temp file. */
	public void takePhotos() {
		mPhotoPath = GuoAoApplication.getTempImagePath();
		File file = new File(mPhotoPath);
		// The other app writes to this path, so its folder must exist first.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/** Opens the gallery to pick a picture. */
	public void selectPicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_SELECT_PICTURE);
	}

	/** Opens the crop app on the picture; the square result goes into a temp file. */
	private void startCrop(Uri uri) {
		// Derived from a fresh temp path, e.g. ".../a.jpg" becomes ".../a_crop.jpg".
		mCropPath = GuoAoApplication.getTempImagePath().replace(".jpg", "_crop.jpg");
		File file = new File(mCropPath);
		file.getParentFile().mkdirs();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_CROP);
	}

	/** The file path of a picked picture: the gallery's DATA column, or the path of a file uri. */
	private String getPath(Uri uri) {
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// A uri the provider can't resolve, such as a file uri, falls back to its own path.
		return path != null ? path : uri.getPath();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling any step ends the flow: a cancelled crop still gives onGetLocatImage but
		// never onCropBack.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			onGetLocatImage(mPhotoPath);
			startCrop(Uri.fromFile(new File(mPhotoPath)));
			break;
		case REQUEST_SELECT_PICTURE:
			if (data != null && data.getData() != null) {
				onGetLocatImage(getPath(data.getData()));
				startCrop(data.getData());
			}
			break;
		case REQUEST_CROP:
			onCropBack(mCropPath);
			break;
		default:
			break;
		}
	}
}
