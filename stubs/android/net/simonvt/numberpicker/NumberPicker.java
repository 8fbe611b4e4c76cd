/*
 * Stand-in for net.simonvt.numberpicker.NumberPicker (Simon Vig's NumberPicker backport): hands on
 * to android.widget.NumberPicker, with the backport's listener type and its getInputeditText().
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Hands on to the platform picker; the wrapped listener receives this picker, and getInputeditText
 * returns the first EditText found depth-first, or null.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	/** The text field that shows the value. */
	public EditText getInputeditText() {
		return findEditText(this);
	}

	private static EditText findEditText(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditText) {
				return (EditText) child;
			}
			if (child instanceof ViewGroup && findEditText((ViewGroup) child) != null) {
				return findEditText((ViewGroup) child);
			}
		}
		return null;
	}
}
