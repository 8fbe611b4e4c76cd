/*
 * Presents three child list fragments as the tabs of a ViewPager driven by a TabPageIndicator.
 * onActivityCreated builds the child list once, attaches the adapter and binds the indicator. init
 * uses those views, so it must come after onActivityCreated. It refreshes the current child and
 * makes each newly selected child refresh. Refreshes go through mHandler as a message carrying the
 * page index, 100 ms after selection.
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
import com.welrania.module.main.fragment.daizhifu.CancleFragment;
import com.welrania.module.main.fragment.daizhifu.DaiFragment;
import com.welrania.module.main.fragment.daizhifu.WeiResponseFragment;
import com.welrania.viewpagerindicator.IconPagerAdapter;
import com.welrania.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DaiZFFragment extends BaseFragment implements View.OnClickListener{
	private boolean isShowAll;
	
	/**
	 * Titles in mFragments order; their length, three, is the page count, and ICONS is indexed by
	 * the same tab index.
	 */
	private static final String[] CONTENT = new String[]{"待处理", "待支付", "已取消"};
    private static final int[] ICONS = new int[] {
    	R.drawable.list_viewpager_title_bg,
    	R.drawable.list_viewpager_title_bg, 
    	R.drawable.list_viewpager_title_bg
    	};
    private List<BaseFragment> mFragments; // Fragment集合用ArrayList
    TabPageIndicator indicator;
    private ViewPager pager;
    public static String ACTION_NAME="com.welrania.refreshkuaidi";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_kuaidi_daizhifu_list, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment needs an arguments bundle; a missing "showall" key reads as false.
		isShowAll = getArguments().getBoolean("showall");
		initFragment();
        GoogleMusicAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager());
        // Both views are looked up in the activity's layout, so their ids must be unique across
        // the activity.
        pager= (ViewPager) getActivity().findViewById(R.id.daizhifulist_pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // A limit of 3 covers the other two pages, so all three children stay instantiated.
        pager.setOffscreenPageLimit(3);
        indicator = (TabPageIndicator) getActivity().findViewById(R.id.daizhifulist_indicator);
        indicator.setBottom(true);
        indicator.setViewPager(pager);
	}
	
	private void initFragment(){
		// The null check keeps an existing list, so the children are built only on the first
		// onActivityCreated of this instance.
		if (mFragments == null) {
			mFragments = new ArrayList<BaseFragment>();
			mFragments.add(new WeiResponseFragment());
			mFragments.add(new DaiFragment());
			mFragments.add(new CancleFragment());
		}
    }
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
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
				// post defers this to a later pass of the main looper, giving the pager a chance
				// to create its current page first.
				mFragments.get(pager.getCurrentItem()).init();
			}
		});
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The bounds match the three tabs; arg1 records the current item when the message
				// is queued, so that page is refreshed after 100 ms.
				if(position>=0&&position<3){
					Message msg = Message.obtain();
					msg.what = REFRESH_FARG;
					msg.arg1 = pager.getCurrentItem();
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	private final int REFRESH_FARG = 0;
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_FARG:
				// arg1 indexes mFragments, which instantiateItem keeps pointing at the fragments
				// the pager shows.
				int index = msg.arg1;
				mFragments.get(index).init();
				break;

			default:
				break;
			}
		};
	};

	
}
