/*
 * Hosts three tab fragments in a ViewPager, with a TabPageIndicator drawn at the bottom.
 * onActivityCreated reads the "showall" argument, builds mFragments, which the adapter, init and
 * mHandler all share, and wires up the pager and indicator. init must come after that, since it
 * uses pager and indicator: it loads the visible tab, and each settled swipe then posts a message
 * that mHandler turns into an init of the tab swiped to.
 */
package com.welrania.module.main.fragment;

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
import com.welrania.module.main.fragment.shoujianfragment.JuQianFragment;
import com.welrania.module.main.fragment.shoujianfragment.WeiFragment;
import com.welrania.module.main.fragment.shoujianfragment.YiFragment;
import com.welrania.viewpagerindicator.IconPagerAdapter;
import com.welrania.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ShouJianFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Tab titles, in the order initFragment adds the fragments; the array's length sets the tab
	 * count.
	 */
	private static final String[] CONTENT = new String[] { "未签收", "已拒签", "已签收" };
	/**
	 * getIconResId indexes this without wrapping, so it needs one entry per title in CONTENT.
	 */
	private static final int[] ICONS = new int[] {
			R.drawable.list_viewpager_title_bg,
			R.drawable.list_viewpager_title_bg,
			R.drawable.list_viewpager_title_bg, };
	public static String ACTION_NAME = "com.welrania.refreshkuaidi";
	private List<BaseFragment> mFragments;
	TabPageIndicator indicator;
	private ViewPager pager;
	/**
	 * msg.what for the delayed reload of a tab.
	 */
	private final int REFRESH_FARG = 1;
    /**
     * Read from the arguments; only the first tab receives it.
     */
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
		// The creator must supply arguments; with none, getArguments() returns null and this line
		// throws.
		isShowAll = getArguments().getBoolean("showall");
		initFragment();
		GoogleMusicAdapter adapter = new GoogleMusicAdapter(
				getChildFragmentManager());

		pager = (ViewPager) getActivity().findViewById(R.id.daishoulist_pager);
		pager.setAdapter(adapter);
		// With three tabs, a limit of 3 keeps all of them created, not just the neighbours of the
		// current tab.
		pager.setOffscreenPageLimit(3);

		indicator = (TabPageIndicator) getActivity().findViewById(
				R.id.daishoulist_indicator);
		indicator.setBottom(true);
		indicator.setViewPager(pager);

	}

	private void initFragment() {
		// Built once per instance. When the view is recreated, the same list is reused and
		// instantiateItem replaces its entries with the fragments the pager restored.
		if (mFragments == null) {
			mFragments = new ArrayList<BaseFragment>();
			WeiFragment weiFragment = new WeiFragment();
		    Bundle bundle = new Bundle();
			bundle.putBoolean("showall", isShowAll);
			weiFragment.setArguments(bundle);
			mFragments.add(weiFragment);
			JuQianFragment juQianFragment = new JuQianFragment();
			mFragments.add(juQianFragment);
			YiFragment yiFragment = new YiFragment();
			mFragments.add(yiFragment);
		}
	}

	class GoogleMusicAdapter extends FragmentStatePagerAdapter implements
			IconPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter calls this only when it has no fragment for the position,
			// and gets the prebuilt fragment at that index.
			return mFragments.get(position);
		}

		/** A recreated pager shows the tabs it restored, so the list takes each tab it shows. */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			mFragments.set(position, (BaseFragment) item);
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions run from 0 to 2, so the modulo leaves them unchanged.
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
	};

	@Override
	public void onClick(View v) {
	}

	@Override
	public void init() {
		// Posted to run after the pager's pending work, so the current tab is looked up once the
		// pager has had a chance to create it.
		pager.post(new Runnable() {
			@Override
			public void run() {
				mFragments.get(pager.getCurrentItem()).init();
			}
		});
		// Each init call installs this listener on the indicator again.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// SCROLL_STATE_SETTLING is reached when a swipe is released. The tab
				// index is read then and the reload is delayed by 100 ms.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					Message msg = Message.obtain();
					msg.what = REFRESH_FARG;
					msg.arg1 = pager.getCurrentItem();
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
		});
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_FARG:
				int index = msg.arg1;
				// For example, a swipe from 已拒签 to 已签收 settles with arg1 2, so
				// mFragments.get(2).init() runs.
				mFragments.get(index).init();
				break;
			}
		}
	};
}
