/*
 * Fills BaseFrag's content area with a subclass layout, finds its first LazyListView, gives that
 * list a transparent selector, and lets subclasses attach an adapter and name an empty view.
 */
package com.welrania.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrania.ui.LazyListView;

/**
 * 刷新
 * BasePullToRefreshListFrag
 * 
 */
public abstract class BasePullToRefreshListFrag extends BaseFrag {

	protected View mEmptyView;
	protected LazyListView mPullListView;
	protected View mView;

	@Override
	protected View initContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because BaseFrag adds the result to its own layout.
		mView = inflater.inflate(getFragLayout(), container, false);

		mPullListView = findPullListView(mView);
		mPullListView.getRefreshableView().setSelector(android.R.color.transparent);

		// Runs before mEmptyView is assigned, so setAdapter cannot rely on that field yet.
		setAdapter(inflater, mPullListView, container);

		mEmptyView = findEmptyViewById(mView);

		return mView;
	}

	/** The first LazyListView in the layout, searched depth first. */
	private static LazyListView findPullListView(View view) {
		// Children are searched in index order, depth first, so a layout holding list A and then
		// list B returns A.
		if (view instanceof LazyListView) {
			return (LazyListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				LazyListView found = findPullListView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected abstract void setAdapter(LayoutInflater inflater, LazyListView listView,
			ViewGroup container);

	protected abstract View findEmptyViewById(View view);

	protected abstract int getFragLayout();

}
