/*
 * Serves the three tabs from a fragment list the caller builds, with titles and icons taken from
 * fixed arrays in the same order. instantiateItem writes each fragment the pager really shows back
 * into that list. After the system restores a pager, the list therefore holds the restored
 * fragments, not the ones first passed in.
 */
package com.welrania.module.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelvetec.express.R;
import com.welrania.module.BaseFragment;
import com.welrania.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * HomeActivity's tabs. A state adapter keeps each fragment it instantiated, so the call that
 * HomeActivity makes before setAdapter adds page 0 only once.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	private static final String[] CONTENT = new String[] { "收发室", "扫一扫", "我" };
	private static final int[] ICONS = new int[] { R.drawable.logo, R.drawable.main_yuyue_jilu,
			R.drawable.we22_icon_logo_moren };

	private List<BaseFragment> mFragments;

	public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	/** A recreated pager shows the tabs it restored, so the list takes each tab it shows. */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		// Restored items must be BaseFragment for this cast to hold.
		mFragments.set(position, (BaseFragment) item);
		return item;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any position inside the three titles: position 4 gives the second
		// title.
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getCount() {
		// The page count follows the list, not the title or icon arrays.
		return mFragments.size();
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index];
	}
}
