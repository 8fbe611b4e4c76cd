/*
 * A ViewPager that detects taps itself. It records where a touch went down, and if the finger
 * lifts within the touch slop on both axes it calls performClick, which notifies the listener.
 * Swipes still go to ViewPager.
 */
package com.welrania.ui.shuffview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Banner pager that reports a tap (a touch that does not move) to its OnSingleTouchListener.
 */
public class InformationLoopViewPager extends ViewPager {

	private OnSingleTouchListener mOnSingleTouchListener;

	private float mDownX;
	private float mDownY;

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public InformationLoopViewPager(Context context) {
		super(context);
	}

	public InformationLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		mOnSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
				performClick();
			}
			break;
		default:
			break;
		}
		// Every event still reaches ViewPager, so paging and dragging work as usual whether or not
		// a tap was seen.
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performClick() {
		// The superclass click runs first; once a listener is set, true is returned whatever that
		// call gave.
		boolean handled = super.performClick();
		if (mOnSingleTouchListener != null) {
			mOnSingleTouchListener.onSingleTouch();
			return true;
		}
		return handled;
	}
}
