/*
 * A Scroller that ignores any duration it is given and always uses mDuration of 800 ms, so every
 * scroll takes the same time however far it goes.
 */
package com.welrania.ui.shuffview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose page turns always take the same time.
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * In milliseconds, like every Scroller duration.
	 */
	private int mDuration = 800;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
