/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (Chris Banes'
 * Android-PullToRefresh): a ListView whose first row is the refresh header, so adapter row n is
 * list position n + 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView mHeader;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		mHeader = new TextView(context);
		mHeader.setText("正在刷新…");
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		mHeader.setVisibility(View.GONE);
		// held in a frame: a list row that is gone still takes its height, an empty frame takes none
		FrameLayout holder = new FrameLayout(context);
		holder.addView(mHeader);
		list.addHeaderView(holder, null, false);
		return list;
	}

	@Override
	protected boolean isAtEdge(int direction) {
		return !getRefreshableView().canScrollVertically(direction);
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing) {
		mHeader.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * This fires on every scroll callback while the last row shows, so possibly many times, and it
	 * takes the list's only scroll listener; the library reports once when scrolling stops.
	 */
	public final void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (listener != null && total > 0 && first + visible >= total) {
					listener.onLastItemVisible();
				}
			}
		});
	}
}
