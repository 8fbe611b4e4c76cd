/*
 * Presents three child list fragments as the tabs of a ViewPager bound to a TabPageIndicator.
 * onActivityCreated builds the children once, installs the adapter and binds the indicator. init
 * uses pager and indicator, so it must come after that. It refreshes the current page once the
 * pager has had a chance to lay out, and afterwards the page a released swipe settles on. Each
 * refresh reaches the child's init through mHandler, 100 ms after it is queued.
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
import com.welrania.module.main.fragment.fajianfragment.DaiFaJuFragment;
import com.welrania.module.main.fragment.fajianfragment.DaiFaWeiFragment;
import com.welrania.module.main.fragment.fajianfragment.DaiFaYiFragment;
import com.welrania.viewpagerindicator.IconPagerAdapter;
import com.welrania.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FaJianFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Titles follow the order children are added in initFragment; the array length sets the page
	 * count, and ICONS is indexed by the same tab index.
	 */
	private static final String[] CONTENT = new String[]{"已支付", "已拒发", "已发件"};
    private static final int[] ICONS = new int[] {
    	R.drawable.list_viewpager_title_bg,
    	R.drawable.list_viewpager_title_bg, 
    	R.drawable.list_viewpager_title_bg
    	};
    private List<BaseFragment> mFragments; // Fragment集合用ArrayList
    TabPageIndicator indicator;
    private ViewPager pager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_kuaidi_daifa_list, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initFragment();
        GoogleMusicAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager());
        // Looked up in the activity's layout, so these ids must be unique there; no starting page
        // is set, so the pager opens on page 0.
        pager= (ViewPager) getActivity().findViewById(R.id.daifalist_pager);
        pager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every child alive while the pager exists.
        pager.setOffscreenPageLimit(3);
        indicator = (TabPageIndicator) getActivity().findViewById(R.id.daifalist_indicator);
        indicator.setBottom(true);
        indicator.setViewPager(pager);
	}
	
	private void initFragment(){
		// Built only while the list is null; a later onActivityCreated on the same instance keeps
		// the existing children, which instantiateItem may already have replaced.
		if (mFragments == null) {
			mFragments = new ArrayList<BaseFragment>();
			DaiFaWeiFragment dwFragment = new DaiFaWeiFragment();
			DaiFaYiFragment yiFragment = new DaiFaYiFragment();
			mFragments.add(dwFragment);
			mFragments.add(new DaiFaJuFragment());
			mFragments.add(yiFragment);
		}
    }
	
	@Override
	public void onClick(View v) {
	}
	
	class GoogleMusicAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter  {
		
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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
	public void init() {
		pager.post(new Runnable() {
			@Override
			public void run() {
		        
		        // Deferred with post so the pager has a chance to create its current page before
		        // init runs on it.
		        mFragments.get(pager.getCurrentItem()).init();// 刷新当前页
			}
		});
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// SCROLL_STATE_SETTLING is reached when a swipe is released, so the reload is
				// queued then rather than on page selection.
				if(state==ViewPager.SCROLL_STATE_SETTLING){
					Message msg = Message.obtain();
					msg.what = REFRESH_FARG;
					// The index is captured when queued, so that page is refreshed even if the
					// pager moves during the delay; onPageSelected is empty, so selection alone
					// triggers no refresh.
					msg.arg1 = pager.getCurrentItem();
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
		});
	}
	
	/**
	 * Compared only inside this fragment's own mHandler.
	 */
	private final int REFRESH_FARG = 1;
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_FARG:
				int index = msg.arg1;
				// arg1 indexes mFragments, which instantiateItem keeps aligned with the fragments
				// the pager actually shows.
				mFragments.get(index).init();
				break;

			default:
				break;
			}
		};
	};

	
}
