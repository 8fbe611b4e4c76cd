/*
 * Sizes its picture by the window's width once setmActivity has been called; until then it uses
 * ZoomImageView's own width.
 */
package com.welrania.module.main.yuyuefa.image;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.welrania.ui.ZoomImageView;

/**
 * The price-list picture: fitted to the width of its screen's window, then moved and zoomed by touch.
 */
public class DragImageView extends ZoomImageView {

	private Activity mActivity;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	protected int fitWidth() {
		// The decor view spans the whole window, so the picture fits the screen's width rather
		// than this view's.
		return mActivity != null ? mActivity.getWindow().getDecorView().getWidth() : super.fitWidth();
	}
}
