/*
 * A ViewPager that ignores every touch, so its page changes only when code calls setCurrentItem.
 */
package com.welrania.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the home tabs. It does not swipe: pages change only through the tabs, so the blank
 * scanner page is never reached.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false from both touch methods means the pager never takes a drag from its children
	 * and never handles one itself.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
