/*
 * Draws the picture through its own matrix. fit scales it so its width matches fitWidth, centres
 * it horizontally, centres it vertically only when it is shorter than the view, and resets the
 * zoom to 1; it runs on each new bitmap and each size change. Touches go first to a pinch
 * detector, which multiplies the scale about the fingers' focus point. A single finger's move pans
 * the same matrix.
 */
package com.welrania.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture fitted to a width, zoomed with two fingers (1x to 4x) and moved with one.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	/**
	 * Zoom relative to the fitted size, kept in [1, MAX_SCALE]; fit puts it back to 1.
	 */
	private float scale = 1f;
	private float lastX, lastY;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps each step so the total stays in range: at scale 3, a factor of 1.5
				// becomes 4/3, and the scale lands on exactly 4.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/** The width the picture is fitted to. */
	protected int fitWidth() {
		return getWidth();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		// Waits until there is a drawable with a width and a laid-out view width, which also
		// avoids dividing by zero.
		if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0 || fitWidth() <= 0) {
			return;
		}
		float s = (float) fitWidth() / getDrawable().getIntrinsicWidth();
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * s) / 2,
				Math.max(0, (getHeight() - getDrawable().getIntrinsicHeight() * s) / 2));
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// When pointer 0 lifts, the next anchor is read from pointer 1, the finger that stays
		// down, so the next one-finger move does not jump.
		int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			break;
		}
		lastX = event.getX(keep);
		lastY = event.getY(keep);
		return true;
	}
}
