/*
 * TextView badge with a rounded coloured background, hidden until show is called. show moves the
 * target into a new FrameLayout in the same slot of the target's parent, adds the badge on top,
 * and places it at the chosen corner or the centre. setBadgePosition only stores a choice, so it
 * takes effect on the next show.
 */
package com.welrania.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red mark with a text, laid over a corner of a target view.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		GradientDrawable background = new GradientDrawable();
		// dip converts dp to pixels for this display; at density 2, dip(8) gives 16 px.
		background.setCornerRadius(dip(8));
		background.setColor(Color.parseColor("#F4553C"));
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setPadding(dip(5), 0, dip(5), 0);
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
	}

	/** Puts the target and the badge in one frame in the target's place, then shows the badge. */
	public void show() {
		// The wrapping happens once: after that the badge has a parent, and a later show only
		// updates gravity and visibility. A target with no ViewGroup parent is never wrapped, so
		// the badge is not attached.
		if (getParent() == null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			// The container takes the target's index and layout params, so the parent lays it out
			// exactly where the target was.
			parent.addView(container, index, params);
			// The target fills the frame and the badge is added after it, so the badge draws on
			// top.
			container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		// POSITION_TOP_RIGHT and any unknown value both place the badge top right.
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
