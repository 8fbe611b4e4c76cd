/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Chris Banes'
 * Android-PullToRefresh), which no registry serves here: a layout holding one refreshable view.
 * A pull down at the top or up at the bottom, or setRefreshing(), runs the listener for the
 * current mode: pull down = onPullDownToRefresh, pull up = onPullUpToRefresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only these three modes here; the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permits(Mode pull) {
			return this == BOTH || this == pull;
		}
	}

	public enum AnimationStyle {
		ROTATE, FLIP
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private final T mRefreshableView;
	private float mDownY;
	private boolean mPulled;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, (AttributeSet) null);
		setMode(mode);
	}

	/**
	 * The style is ignored here, whereas the library uses it to choose its header's rotate or flip
	 * animation.
	 */
	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		this(context, mode);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is scrolled to its start (direction -1) or end (1). */
	protected abstract boolean isAtEdge(int direction);

	/** Shows or hides the refreshing indicator. */
	protected abstract void onRefreshingChanged(boolean refreshing);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh for the current mode: a reload unless the list only pulls up. */
	public final void setRefreshing() {
		refresh(mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
	}

	/** A pull gesture in the given direction (PULL_FROM_START = down, PULL_FROM_END = up). */
	public final void pull(Mode direction) {
		if (mMode.permits(direction)) {
			refresh(direction);
		}
	}

	private void refresh(Mode direction) {
		if (mRefreshing || mOnRefreshListener2 == null) {
			return;
		}
		mRefreshing = true;
		onRefreshingChanged(true);
		if (direction == Mode.PULL_FROM_END) {
			mOnRefreshListener2.onPullUpToRefresh(this);
		} else {
			mOnRefreshListener2.onPullDownToRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		onRefreshingChanged(false);
	}

	/** Follows the whole gesture here: the list soon asks its parent not to intercept the drag. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			// A refresh starts as soon as the finger passes the slop at an edge; the library drags
			// its header with the finger and refreshes only on release past a threshold.
			if (!mPulled && dy > slop && isAtEdge(-1)) {
				mPulled = true;
				pull(Mode.PULL_FROM_START);
			} else if (!mPulled && dy < -slop && isAtEdge(1)) {
				mPulled = true;
				pull(Mode.PULL_FROM_END);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
