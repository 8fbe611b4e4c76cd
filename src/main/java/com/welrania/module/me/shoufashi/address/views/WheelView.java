/*
 * FrameLayout that wraps one NumberPicker and shows a WheelViewAdapter's texts as the picker's
 * displayed values. setViewAdapter swaps the adapter and moves the data observer to it. showItems
 * rebuilds the picker's range and texts. User scrolls and setCurrentItem both reach the listeners
 * through notifyChangingListeners, with the old and new index.
 */
package com.welrania.module.me.shoufashi.address.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items from a WheelViewAdapter; android.widget.NumberPicker does the scrolling.
 */
public class WheelView extends FrameLayout {

	private final NumberPicker picker;
	private WheelViewAdapter viewAdapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showItems();
		}

		@Override
		public void onInvalidated() {
			showItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// a light wheel-style picker: the dialog theme's old +/- picker cuts names like 北京市 short
		picker = new NumberPicker(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light));
		// Blocking descendant focus keeps the picker's text field from taking focus and being
		// edited by keyboard.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Scrolling stops at the first and last item instead of wrapping around.
		picker.setWrapSelectorWheel(false);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker p, int oldVal, int newVal) {
				notifyChangingListeners(oldVal, newVal);
			}
		});
		addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		showItems();
	}

	/** Hands the items' texts to the picker; an empty adapter shows its empty item. */
	private void showItems() {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// The picker needs at least one value since min and max are both indexes, so an empty
		// adapter still gets one slot. For example, 3 cities give indexes 0 to 2, and 0 cities
		// give one slot at 0.
		String[] texts = new String[Math.max(count, 1)];
		for (int i = 0; i < count; i++) {
			// Only the text of each adapter view is kept; passing null as convertView makes the
			// adapter build a fresh view each time.
			texts[i] = textOf(viewAdapter.getItem(i, null, this));
		}
		if (count == 0) {
			texts[0] = viewAdapter == null ? "" : textOf(viewAdapter.getEmptyItem(null, this));
		}
		// Displayed values are cleared before the range changes, because the picker would
		// otherwise index the old array while the new range is set.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(texts.length - 1);
		picker.setDisplayedValues(texts);
	}

	private static String textOf(View item) {
		return item instanceof TextView ? ((TextView) item).getText().toString() : "";
	}

	public int getCurrentItem() {
		return picker.getValue();
	}

	/** Selects an item and tells the changing listeners, as a scroll would. */
	public void setCurrentItem(int index) {
		// Clamped to the current range: with 3 items, 5 becomes 2 and -1 becomes 0.
		index = Math.max(0, Math.min(index, picker.getMaxValue()));
		int old = picker.getValue();
		// NumberPicker.setValue does not call its own change listener, so the listeners are told
		// here; an unchanged index tells no one.
		if (index != old) {
			picker.setValue(index);
			notifyChangingListeners(old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
