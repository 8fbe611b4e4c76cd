/*
 * Shows two approval lists, pending and approved, as pager tabs inside a fragment; only the
 * pending page gets this fragment's "showall" argument. onActivityCreated creates the page list
 * once, connects a FragmentStatePagerAdapter on the child fragment manager and binds the bottom
 * tab indicator to the pager. init() depends on those views being set. It refreshes the first page
 * through a posted Runnable, and whenever a page change is settling it sends REFRESH_FARG with the
 * target index, so mHandler calls that page's init() after 100 ms.
 */
package com.welrania.module.me.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvetec.express.R;
import com.welrania.module.BaseFragment;
import com.welrania.module.me.shenpi.MeShenPi_WEI_Manager_Fragment;
import com.welrania.module.me.shenpi.MeShenPi_YI_Manager_Fragment;
import com.welrania.viewpagerindicator.IconPagerAdapter;
import com.welrania.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MeShenPi_Manager extends BaseFragment implements
		View.OnClickListener {

	private static final String[] CONTENT = new String[]{"未审批", "已审批"};

	private static final int[] ICONS = new int[]{
			R.drawable.list_viewpager_title_bg,
			R.drawable.list_viewpager_title_bg,
	};
	/**
	 * Holds the same string as the address pager's ACTION_NAME; it is static and not final, so any
	 * class can reassign it.
	 */
	public static String ACTION_NAME = "com.welrania.refreshkuaidi";

	private boolean isShowAll;

	private List<BaseFragment> mFragments;
	private ViewPager pager;
	TabPageIndicator indicator;

	/**
	 * What value for a refresh message; arg1 holds the page index, and the pager's current item is
	 * always 0 or 1 here.
	 */
	private final int REFRESH_FARG = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_meshenpi_manager, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be set before attachment; a missing "showall" key reads as false and is
		// passed on as false to the pending page.
		isShowAll = getArguments().getBoolean("showall");
		initFragment();
		GoogleMusicAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager());
		// Both views come from the activity's view tree, not this fragment's own view, so the
		// layout inflated above must already be attached to the activity.
		pager = (ViewPager)getActivity().findViewById(R.id.shenpilist_pager);
		pager.setAdapter(adapter);
		// A limit of 2 covers both pages, so neither page fragment is torn down during swipes.
		pager.setOffscreenPageLimit(2);
		indicator = (TabPageIndicator) (getActivity().findViewById(R.id.shenpilist_indicator));
		indicator.setBottom(true);
		indicator.setViewPager(pager);
	}

	/**
	 * The no-argument Handler binds to the creating thread's Looper, so the page's init() runs on
	 * that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_FARG:
					mFragments.get(msg.arg1).init();
					break;
			}
		}
	};
	/**
	 * The null check makes page creation happen once per fragment instance. The list order
	 * (pending, then approved) must match CONTENT, because the adapter indexes both arrays by the
	 * same position.
	 */
	private void initFragment() {
		if (mFragments == null) {
			mFragments = new ArrayList<BaseFragment>();

			// 未审批
			MeShenPi_WEI_Manager_Fragment weiFragment = new MeShenPi_WEI_Manager_Fragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("showall", isShowAll);
			weiFragment.setArguments(bundle);
			mFragments.add(weiFragment);

			// 已审批
			mFragments.add(new MeShenPi_YI_Manager_Fragment());
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void init() {
		// Posting defers the first page's refresh until after init() returns. The listener
		// registered next only fires on scroll-state changes, so without this call the initially
		// shown page would not be refreshed.
		pager.post(new Runnable() {
			@Override
			public void run() {
				mFragments.get(0).init();
			}
		});
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					// getCurrentItem is read when the
					// message is built, not when it is handled 100 ms later.
					case ViewPager.SCROLL_STATE_SETTLING:// 用户选择好了某个页面之后发出通知去刷新
						Message msg = Message.obtain();
						msg.what = REFRESH_FARG;
						msg.arg1 = pager.getCurrentItem();
						mHandler.sendMessageDelayed(msg, 100);
						break;
				}
			}
		});
	}

	class GoogleMusicAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a recreation this hands back the page the pager restored, not a new one from
			// getItem; it takes that page's place in mFragments, so init() reaches the page shown.
			BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
			mFragments.set(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions are 0 or 1, so the modulo keeps them as they are; toUpperCase leaves the
			// Chinese titles unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public int getIconResId(int index) {
			// The same drawable is used for both tabs; an index of 2 or more would fall outside
			// the array.
			return ICONS[index];
		}
	}
}
