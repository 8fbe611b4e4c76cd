/*
 * Hosts a two-tab pager inside a fragment: an address-book page, which receives this fragment's
 * "showall" flag, and a page for creating an entry. onActivityCreated builds the page list once,
 * attaches an adapter that runs on the child fragment manager, and wires the bottom tab indicator.
 * init() uses the pager and indicator set there, so it must run after onActivityCreated. Page
 * refreshes go through mHandler: init() refreshes page 0, and after each page change starts
 * settling it posts the target index so that page's init() runs 100 ms later.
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
import com.welrania.module.me.dizhibo.DiZhiBo_;
import com.welrania.viewpagerindicator.IconPagerAdapter;
import com.welrania.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MeMyAddress extends BaseFragment implements
		View.OnClickListener {

	private static final String[] CONTENT = new String[]{"地址薄", "新建"};

	private static final int[] ICONS = new int[]{
			R.drawable.list_viewpager_title_bg,
			R.drawable.list_viewpager_title_bg,
	};
	public static String ACTION_NAME = "com.welrania.refreshkuaidi";

	private boolean isShowAll;

	private List<BaseFragment> mFragments;
	private ViewPager pager;
	TabPageIndicator indicator;

	/**
	 * Message code for a page refresh; arg1 carries the index into mFragments whose page is
	 * refreshed.
	 */
	private final int REFRESH_FARG = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_kuaidi_daishou_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs arguments to be set before the fragment is attached; getBoolean returns false when
		// the "showall" key is absent.
		isShowAll = getArguments().getBoolean("showall");
		initFragment();
		GoogleMusicAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager());
		// The pager and indicator are looked up in the activity's whole view tree rather than
		// through getView(), so the first view with each id in the activity is used.
		pager = (ViewPager)getActivity().findViewById(R.id.daishoulist_pager);
		pager.setAdapter(adapter);
		// With only two pages, this keeps both page fragments created while either one is shown.
		pager.setOffscreenPageLimit(2);
		indicator = (TabPageIndicator) (getActivity().findViewById(R.id.daishoulist_indicator));
		indicator.setBottom(true);
		indicator.setViewPager(pager);
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the fragment; a
	 * REFRESH_FARG message calls init() on the page at index arg1.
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
	 * Runs only while mFragments is null, so a later onActivityCreated on the same instance reuses
	 * the existing pages. Index 0 must be the address book and index 1 the new-entry page, to line
	 * up with CONTENT and ICONS.
	 */
	private void initFragment() {
		if (mFragments == null) {
			mFragments = new ArrayList<BaseFragment>();

			// 地址薄
			DiZhiBo_ diZhiBoFragment = new DiZhiBo_();
			Bundle bundle = new Bundle();
			bundle.putBoolean("showall", isShowAll);
			diZhiBoFragment.setArguments(bundle);
			mFragments.add(diZhiBoFragment);

			// 新建
			mFragments.add(new MeMydizhibo_new());
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void init() {
		// The listener below reacts only to scroll-state changes, so the page shown at start is
		// refreshed here. The refresh is queued on the UI thread instead of running inside init().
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
					// The target page index is captured now, and that page is refreshed 100 ms later.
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
			// getCount limits positions to 0 and 1, so the modulo leaves them unchanged (1 % 2 =
			// 1); toUpperCase has no effect on these Chinese titles.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public int getIconResId(int index) {
			// Both entries point to the same drawable; the index must stay below ICONS.length,
			// which equals CONTENT.length.
			return ICONS[index];
		}
	}
}
