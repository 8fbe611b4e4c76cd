/*
 * A pull-to-refresh list with automatic paging: pulling from the top calls
 * OnPullListener.onRefresh, and reaching the last item calls loadMore while more data is flagged
 * and no load is running. The owner calls notifyHasMore after each load. That call clears the
 * loading flag, ends the refresh animation, and adds or removes a non-selectable loading footer
 * whenever the has-more state changes.
 */
package com.welrania.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.pelvetec.express.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class LazyListView extends PullToRefreshListView {

	private Context mContext;
	private OnPullListener onPullListener;
	private boolean hasMore = false;
	private boolean isLoading = false;

	private View mLoadingFooterView;

	public LazyListView(Context context) {
		super(context);
		init(context);
	}

	public LazyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LazyListView(Context context, Mode mode) {
		super(context, mode);
		init(context);
	}

	public LazyListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Only pulling from the top is enabled, so in this mode paging comes from the last-item
		// listener rather than from onPullUpToRefresh.
		setMode(Mode.PULL_FROM_START);

		setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (hasMore) {
					if (onPullListener != null && !isLoading()) {
						// The flag is set before loadMore so repeated last-item events during a
						// load are ignored until notifyHasMore or setLoading(false) clears it.
						isLoading = true;
						onPullListener.loadMore();
					}
				}
			}
		});
	}

	/**
	 * hasMore starts false, so the first notifyHasMore(true) adds the footer and
	 * notifyHasMore(false) removes it. Repeated calls with the same value only reset the loading
	 * state and the refresh animation.
	 */
	public void notifyHasMore(boolean hasMore) {
		isLoading = false;
		onRefreshComplete();
		if (this.hasMore != hasMore) {
			this.hasMore = hasMore;
			setupLoadingFooterView(hasMore);
		}
	}

	private void setupLoadingFooterView(boolean hasMore) {
		if (hasMore) {
			inflateLoadingFooterView();
			// An existing loading footer is removed first so it is not added twice. Only
			// mLoadingFooterView is removed; other footers stay.
			if (getRefreshableView().getFooterViewsCount() > 0) {
				removeLoadingFooterView();
			}
			// Passing false for isSelectable makes taps on the loading row do nothing.
			getRefreshableView().addFooterView(mLoadingFooterView, null, false);
		} else {
			removeLoadingFooterView();
		}
	}

	private void inflateLoadingFooterView() {
		if (mLoadingFooterView == null) {
			mLoadingFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_lazylistview, null);
			mLoadingFooterView.setClickable(false);

			getRefreshableView().setFooterDividersEnabled(false);
		}
	}

	private void removeLoadingFooterView() {
		if (mLoadingFooterView != null) {
			getRefreshableView().removeFooterView(mLoadingFooterView);
		}
	}

	/**
	 * Returns the footer only when the list actually removed it, otherwise null.
	 */
	public View removeLoadingView() {
		if (mLoadingFooterView != null) {
			if (getRefreshableView().removeFooterView(mLoadingFooterView))
				return mLoadingFooterView;
		}
		return null;
	}

	public void setOnPullListener(OnPullListener listener) {
		onPullListener = listener;

		// Replaces any earlier refresh listener. Both callbacks call onPullListener without a
		// check, so it must not be null when a pull happens.
		setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullListener.onRefresh(refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullListener.loadMore();
			}

		});
	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Lets the owner clear the flag after a failed load without touching the footer, so the next
	 * last-item event can try again.
	 */
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public interface OnPullListener {
		void onRefresh(PullToRefreshBase<ListView> refreshView);

		void loadMore();
	}
}
