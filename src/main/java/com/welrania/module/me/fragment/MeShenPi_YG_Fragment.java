/*
 * Shows a two-tab pager whose first page is a WeiFragment, which gets this fragment's "showall"
 * flag, and whose second page is a MeMydizhibo_new. onActivityCreated reads the flag, builds
 * mFragments once, and attaches the adapter and the tab indicator. init() must come after that,
 * because it uses pager and indicator. It refreshes page 0 once the pager has run its queued work,
 * and it installs a scroll listener. Whenever the pager starts settling, that listener sends a
 * delayed message, and mHandler then calls init() on the page being settled to. The adapter, init
 * and mHandler all share mFragments.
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
import com.welrania.module.main.fragment.shoujianfragment.WeiFragment;
import com.welrania.viewpagerindicator.IconPagerAdapter;
import com.welrania.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MeShenPi_YG_Fragment extends BaseFragment implements
		View.OnClickListener {

	private ViewPager pager;
	TabPageIndicator indicator;
	private List<BaseFragment> mFragments;
	/**
	 * Message code that mHandler uses to refresh one page.
	 */
	private final int REFRESH_FARG = 1;

	/**
	 * CONTENT fixes both the page count and the titles, so ICONS needs at least as many entries as
	 * CONTENT.
	 */
	private static final String[] CONTENT = new String[] { "发件详情", "订单状态" };
	private static final int[] ICONS = new int[] { R.drawable.list_viewpager_title_bg,
			R.drawable.list_viewpager_title_bg, };
	public static String ACTION_NAME = "com.welrania.refreshkuaidi";
	private boolean isShowAll;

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

		// The flag is read before initFragment because it is copied into WeiFragment's own
		// argument bundle.
		isShowAll = getArguments().getBoolean("showall");

		initFragment();

		GoogleMusicAdapter adapter = new GoogleMusicAdapter(
				getChildFragmentManager());
		// The views are looked up in the activity's hierarchy, which already holds this fragment's
		// inflated layout at this point.
		pager = (ViewPager) getActivity().findViewById(R.id.daishoulist_pager);
		pager.setAdapter(adapter);
		// With only two pages, a limit of 2 keeps both alive, so neither is torn down and rebuilt
		// while swiping.
		pager.setOffscreenPageLimit(2);

		indicator = (TabPageIndicator) getActivity().findViewById(R.id.daishoulist_indicator);
		indicator.setBottom(true);
		indicator.setViewPager(pager);

	}

	private void initFragment() {
		// The null check builds the pages only once per instance, so a second onActivityCreated
		// reuses the same fragments.
		if (mFragments == null) {
			mFragments = new ArrayList<>();
			
			WeiFragment weiFragment = new WeiFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("showall", isShowAll);
			weiFragment.setArguments(bundle);
			mFragments.add(weiFragment);
			
			mFragments.add(new MeMydizhibo_new());

		}
	}

	class GoogleMusicAdapter extends FragmentStatePagerAdapter implements
			IconPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Hands back the instance held in mFragments rather than creating a new one.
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
			// The modulo wraps any position onto the title array; for example, position 2 would
			// give CONTENT[0].
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	public void init() {
		// Posting the refresh defers it until the pager has laid out and instantiated page 0, so
		// mFragments.get(0) is the live page.
		pager.post(new Runnable() {
			public void run() {
				BaseFragment refreshFragment = mFragments.get(0);
				refreshFragment.init();
			}
		});
		
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// refresh the current page shortly after the pager starts settling
				if(state == ViewPager.SCROLL_STATE_SETTLING)
				{
		        	// By then getCurrentItem() already
		        	// returns the page being settled to, so arg1 is the target page.
		        	Message msg = Message.obtain();
		        	msg.what = REFRESH_FARG;
		        	msg.arg1 = pager.getCurrentItem();
		            mHandler.sendMessageDelayed(msg, 100l);
				}
			}
		});
	}
	
	/**
	 * The handler is bound to the thread that creates the fragment, so the delayed refresh runs
	 * init() there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_FARG:
					int index = msg.arg1;
					// arg1 holds the target pager index, 0 or 1, as set in
					// onPageScrollStateChanged.
					BaseFragment refreshFragment = mFragments.get(index);
					refreshFragment.init();
				break;

				default:
				break;
			}
		}
	};
}
