/*
 * Builds one equal-width TextView tab for each page of the attached ViewPager and keeps the
 * selected tab in step with it. setViewPager makes this the pager's page listener and rebuilds the
 * tabs. Page events are passed on to an optional listener, and onPageSelected restyles the tabs.
 * notifyDataSetChanged must be called again when the adapter changes, and it dereferences
 * mViewPager, so it needs setViewPager first.
 */
package com.welrania.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one TextView per page of the pager: the adapter's title, and its icon when the
 * adapter is an IconPagerAdapter. A tap selects the page, or reports a reselection.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private OnTabReselectedListener mTabReselectedListener;
	/** Icon under the title, shown on the selected tab only; otherwise icon above the title. */
	private boolean isBottom;
	/** Tab that shows only its icon and acts as a button: a tap only reports a reselection. */
	private int mOnlyImageIndex = -1;
	/**
	 * Icon resource for each tab, filled by notifyDataSetChanged; 0 means no drawable, so an
	 * adapter without icons gives plain text tabs.
	 */
	private int[] mIcons = new int[0];

	private final OnClickListener mTabClickListener = new OnClickListener() {
		public void onClick(View view) {
			// A tab's child index is its page position, because tabs are added in page order and
			// nothing else is added.
			int newSelected = indexOfChild(view);
			// The icon-only tab never turns the pager, and tapping the current tab does not turn
			// it either; both only report the position.
			if (newSelected == mOnlyImageIndex || newSelected == mViewPager.getCurrentItem()) {
				if (mTabReselectedListener != null) {
					mTabReselectedListener.onTabReselected(newSelected);
				}
			} else {
				mViewPager.setCurrentItem(newSelected);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	public void setBottom(boolean bottom) {
		isBottom = bottom;
	}

	public void onlyImage(int index) {
		mOnlyImageIndex = index;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Attaching the same pager again does nothing, so the tabs are not rebuilt.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaches from the old pager so its page events no longer restyle these tabs.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		// Needs a pager with an adapter. Every tab is rebuilt from scratch, and the selectTab call
		// at the end restores the selection from the pager.
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int count = adapter.getCount();
		mIcons = new int[count];
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setFocusable(true);
			tab.setOnClickListener(mTabClickListener);
			// The icon-only tab gets no text, and a null title becomes empty text.
			if (i != mOnlyImageIndex) {
				CharSequence title = adapter.getPageTitle(i);
				tab.setText(title != null ? title : "");
			}
			if (iconAdapter != null) {
				mIcons[i] = iconAdapter.getIconResId(i);
			}
			// Width 0 with weight 1 shares the row equally, so four tabs each get a quarter.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		// selectTab is called directly as well, so the tabs are restyled even when no page event
		// follows.
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	private void selectTab(int item) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean isSelected = (i == item);
			tab.setSelected(isSelected);
			tab.setTextColor(isSelected ? Color.parseColor("#414B91") : Color.parseColor("#666666"));
			int icon = mIcons[i];
			// With isBottom, only the selected tab shows its icon, below the text; otherwise every
			// tab shows its icon on top.
			if (isBottom) {
				tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, isSelected ? icon : 0);
			} else {
				tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
