/*
 * Two child tab fragments are kept in mFragments, which the pager adapter, init and mHandler all
 * share. onActivityCreated must run first: it builds the list, sets the adapter on the pager,
 * starts at tab 0 and links the TabPageIndicator at the bottom. A settled swipe becomes a delayed
 * REFRESH_FARG message whose arg1 holds the tab index, and mHandler calls init on that tab.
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
import com.welrania.module.main.fragment.wentifragment.WenTiWeiFragment;
import com.welrania.module.main.fragment.wentifragment.WenTiYiFragment;
import com.welrania.viewpagerindicator.IconPagerAdapter;
import com.welrania.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs, 代发 and 代收, one child fragment each. init() loads the visible tab and sets up a reload of
 * any tab a swipe settles on.
 */
public class WenTiFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Tab titles, in the order initFragment adds the fragments; the length, 2, is the tab count.
	 */
	private static final String[] CONTENT = new String[] { "代发", "代收" };
	/**
	 * getIconResId indexes this without wrapping, so it needs one entry per title.
	 */
	private static final int[] ICONS = new int[] {
			R.drawable.list_viewpager_title_bg, R.drawable.list_viewpager_title_bg, };
	private List<BaseFragment> mFragments;
	TabPageIndicator indicator;
	private ViewPager pager;
	/**
	 * msg.what for the delayed reload of a tab.
	 */
	private final int REFRESH_FARG = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_kuaidi_wenti_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initFragment();
		GoogleMusicAdapter adapter = new GoogleMusicAdapter(
				getChildFragmentManager());

		pager = (ViewPager) getActivity().findViewById(R.id.wentilist_pager);
		pager.setAdapter(adapter);
		// With two tabs, a limit of 2 keeps both created.
		pager.setOffscreenPageLimit(2);
		// Starts on 代发, at index 0.
		pager.setCurrentItem(0);

		indicator = (TabPageIndicator) getActivity().findViewById(
				R.id.wentilist_indicator);
		indicator.setBottom(true);
		indicator.setViewPager(pager);

	}

	private void initFragment() {
		// Built once per instance. On recreation the list is kept, and instantiateItem overwrites
		// its entries with the restored fragments.
		if (mFragments == null) {
			mFragments = new ArrayList<BaseFragment>();
			WenTiWeiFragment weiFragment = new WenTiWeiFragment();
			WenTiYiFragment yiFragment = new WenTiYiFragment();
			mFragments.add(weiFragment);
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
			// FragmentStatePagerAdapter asks for this only when it holds no fragment for the
			// position, so it gets the prebuilt one.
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
			// Positions 0 and 1 are unchanged by the modulo.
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
		// Needs pager and indicator from onActivityCreated. It loads the tab that is showing.
		pager.post(new Runnable() {
			@Override
			public void run() {
				// Posting lets the pager create its pages first, so the index maps to the fragment
				// now shown.
				mFragments.get(pager.getCurrentItem()).init();
			}
		});
		// Each init call installs a new listener on the indicator.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The reload is posted 100 ms later for the tab the swipe settles on.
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
				// For example, a swipe from 代发 to 代收 settles with arg1 1, so
				// mFragments.get(1).init() runs.
				mFragments.get(index).init();
				break;
			}
		}
	};
}
