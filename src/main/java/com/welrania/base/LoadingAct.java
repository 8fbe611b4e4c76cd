/*
 * Adds a full-screen overlay with a centred spinner on top of the screen's content view. It is
 * built on first use, and later calls only recolour, raise and show or hide it.
 */
package com.welrania.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A screen that can lay a loading overlay over itself.
 */
public class LoadingAct extends BaseAct {

	private FrameLayout loadingView;

	/** Shows or hides the overlay, dimmed by alpha; does nothing on a screen that was never attached. */
	public void setLoadingVisible(boolean visible, float alpha) {
		if (getBaseContext() == null) {
			return;
		}
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		if (loadingView == null) {
			loadingView = new FrameLayout(this);
			// A clickable overlay takes the touches, so the controls under it can't be tapped
			// while it shows.
			loadingView.setClickable(true);
			loadingView.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			content.addView(loadingView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Alpha runs from 0 to 1 and scales to 0–255 by truncation: 0.5 gives 127, a half-dark
		// black.
		loadingView.setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
		// Views added to the content after the overlay would otherwise draw over it.
		loadingView.bringToFront();
		loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
