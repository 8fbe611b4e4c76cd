/*
 * Decodes codes from the camera preview. The camera is opened on resume and released on pause,
 * while the surface callbacks record whether a preview surface exists. The preview starts from
 * whichever of the two comes second. After that each frame is decoded until one succeeds, and that
 * success finishes the screen.
 */
package com.welrania.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelvetec.express.R;

/**
 * Scanner: shows the camera preview and decodes each preview frame with zxing. The first code found
 * is returned as RESULT_OK with the text in the extra "result"; Back cancels.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder mHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; the camera can open before or after the
	 * surface exists.
	 */
	private boolean hasSurface;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the sensor's frames are landscape, so a bar code lies along them
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_capture);
		mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Opened on every resume and released on every pause, so the camera is held only while
			// this screen is in front.
			camera = Camera.open();
		} catch (RuntimeException e) {
			// no camera, or it is in use
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The frame callback is cleared before release so no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(mHolder);
		} catch (Exception e) {
			finish();
			return;
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames can still arrive after a result or during teardown; they are ignored, so at most
		// one result is set.
		if (camera == null || isFinishing()) {
			return;
		}
		// an NV21 frame starts with its luminance plane
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole frame, the first width times height bytes of luminance, with no crop and
		// no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// nothing readable in this frame; wait for the next
		} finally {
			// Runs after every frame, decoded or not, so state kept by decodeWithState does not
			// carry over to the next frame.
			mReader.reset();
		}
	}
}
