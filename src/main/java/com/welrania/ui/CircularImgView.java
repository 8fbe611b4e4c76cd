/*
 * Clips everything the ImageView draws to a circle centred in the view whose diameter is the
 * shorter side, so a 200x100 view gets a circle of radius 50 at (100, 50).
 */
package com.welrania.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle.
 */
public class CircularImgView extends ImageView {

	private Path mClipPath = new Path();

	public CircularImgView(Context context) {
		super(context);
	}

	public CircularImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Saving first lets restore remove the clip, so later drawing on the same canvas is not
		// cut to the circle.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
