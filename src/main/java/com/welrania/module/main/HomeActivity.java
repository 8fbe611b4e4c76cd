/*
 * Main screen with a three-page pager (MainFragment, NullFragment, MeFragment) driven by a
 * TabPageIndicator, under a red title bar whose right button opens MessageActivity. init() builds
 * the title, tabs and pages and starts on page 0. Selecting a page records it in
 * GuoAoApplication.goHomeIndex and reloads that fragment, while reselecting tab 1 opens the
 * barcode scanner, whose result is forwarded to SearchExpressName. creatActc() fetches ACTC data
 * on create, resume and restart, and its handler stores the returned Actcode. Broadcasts of
 * GuoAoApplication.ACTION_NAME and onRestart refresh page 0 only while it is showing.
 */
package com.welrania.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.GuoAoApplication;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.main.fragment.MainFragment;
import com.welrania.module.main.fragment.MeFragment;
import com.welrania.module.main.fragment.NullFragment;
import com.welrania.module.me.data.ActcData;
import com.welrania.module.message.MessageActivity;
import com.welrania.module.search.SearchExpressName;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.CustomViewPager;
import com.welrania.ui.MyTitleView;
import com.welrania.viewpagerindicator.TabPageIndicator;
import com.welrania.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class HomeActivity extends LoadingAct {

    /** <ViewPager> */
    private CustomViewPager mViewPager;
    /** <ViewPager适配器> */
    private ViewPagerAdapter mViewPagerAdapter;
    /** <Fragment集合> */
    private List<BaseFragment> mFragments;

    /**
     * Request code for which an OK result carrying data makes onActivityResult reload the fragment
     * at index 2.
     */
    private int REQUEST_CODE_ME = 10;


    /**
     * Request code for the scanner that is started when tab 1 is reselected; an OK result carries
     * the scanned text under "result".
     */
    public final static int REQUEST_CODE_CAMERA = 11;


    /** <自定义标题栏> */
    private static MyTitleView title;
    /** <自定义Tab> */
    private static TabPageIndicator indicator;
    /** <成功> */
    private final int HANDLER_ACTC_SUCCESS = 5;
    /** <失败> */
    private final int HANDLER_ACTC_FAIL = 6;
    /**
     * Last successful ACTC response; only the success branch of mHandlerActc sets it.
     */
    private ActcData mActcData;
    /**
     * Actcode from the last successful ACTC response, also saved through UserManager.setMyActcode;
     * it stays null until such a response arrives.
     */
    public String myActcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
        registerBoradcastReceiver();
        creatActc();
    }

    /**
     * <声明广播>
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Deferred onto the pager's queue; then page 0 is reloaded only if it is the page
            // showing, and the other pages wait until they are selected.
            mViewPager.post(new Runnable() {

                @Override
                public void run() {
                    if (mViewPager.getCurrentItem() == 0) {
                        BaseFragment fragment = mFragments.get(mViewPager
                                .getCurrentItem());
                        fragment.init();
                    }

                }
            });
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(GuoAoApplication.ACTION_NAME);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows both onCreate and onRestart, so on a fresh start creatActc is called in
        // onCreate and again here, and on a restart in onRestart and again here.
        notifyMessage();
        creatActc();
    }

    /**
     * Static so the message icon can be refreshed without a reference to this activity. It does
     * nothing until init has set title. HasNewMessage selects STYLE_MESSAGEWITHRED, otherwise STYLE_MESSAGE.
     */
    public static void notifyMessage() {
        if (title != null) {
            if (GuoAoApplication.HasNewMessage) {
                title.setRightButton(MyTitleView.STYLE_MESSAGEWITHRED);
            } else {
                title.setRightButton(MyTitleView.STYLE_MESSAGE);
            }
        }
    }

    /**
     * <在Activity由不可见变为可见的时候调用>
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        creatActc();
        // Index 0 is the MainFragment, the same page the broadcast refreshes, and it is reloaded
        // only while it is the current page.
        if (mViewPager != null && mViewPager.getCurrentItem() == 0) {
            mFragments.get(0).init();
        }
    }

    /**
     * <标题栏点击回调，右侧按钮进入消息界面>
     */
    MyTitleView.OnTitleCallBack mOnTitleCallBack = new MyTitleView.OnTitleCallBack() {
        @Override
        public void LeftOnClick() {
        }
        // Only the right button does anything; the left callback is empty.
        @Override
        public void RightOnClick() {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, MessageActivity.class);
            startActivity(intent);
        }
    };

    /**
     * <初始化标题栏和Tab>
     */
    private void init() {
        title = (MyTitleView) findViewById(R.id.title);
        title.setContent("收发室", false, true, mOnTitleCallBack);
        title.setRedStyle();
        title.setRightButton(MyTitleView.STYLE_MESSAGE);
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.onlyImage(1);
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                // Only tab 1 reacts to reselection, by starting the scanner; REQUEST_CODE_CAMERA
                // routes the scanner's result back to onActivityResult.
                if (position == 1) {
                    // 跳转到扫描
                    Intent openCameraIntent = new Intent(HomeActivity.this,
                            CaptureActivity.class);
                    startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
                }
            }
        });
        initMainView();
        // The home index is reset to 0 here, so the screen opens on MainFragment and that fragment
        // is loaded once before any page change.
        GuoAoApplication.goHomeIndex = 0;
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(GuoAoApplication.goHomeIndex);

        indicator.setViewPager(mViewPager);
        indicator.setCurrentItem(GuoAoApplication.goHomeIndex);
        mFragments.get(GuoAoApplication.goHomeIndex).init();
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Page 1 has no case, so moving to it keeps the previous title.
                switch (arg0) {
                    case 0:
                        title.setContent("收发室", false, true, mOnTitleCallBack);
                        break;
                    case 2:
                        title.setContent("我", false, true, mOnTitleCallBack);
                        break;
                    default:
                        break;
                }
                // The bounds match the three fragments in mFragments, so the index is stored and
                // used only when get() cannot go out of range.
                if (arg0 >= 0 && arg0 < 3) {
                    GuoAoApplication.goHomeIndex = arg0;
                    BaseFragment fragment = mFragments.get(arg0);
                    fragment.init();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * <装载Fragment>
     */
    private void initMainView() {

        // The list is built once per activity instance; a second call keeps the existing list and
        // adapter.
        if (mFragments == null) {
            mFragments = new ArrayList<>();
            // Order matters: indices 0, 1 and 2 are used directly by the broadcast, onRestart, the
            // page listener and onActivityResult.
            mFragments.add(new MainFragment());
            Bundle data = new Bundle();
            data.putBoolean("showall", true);
            mFragments.add(new NullFragment());
            mFragments.add(new MeFragment());
        }
        if (mViewPagerAdapter == null) {
            FragmentManager fm = getSupportFragmentManager();
            mViewPagerAdapter = new ViewPagerAdapter(fm, mFragments);
        }
        mViewPagerAdapter.instantiateItem(mViewPager, 0);
        mViewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires both an OK result and non-null data, so a cancelled or empty return leaves the
        // page as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ME
                && data != null) {
            mFragments.get(2).init();
        }
        if (resultCode == RESULT_OK
                && requestCode == REQUEST_CODE_CAMERA
                && data != null) {
            // The scanned text travels on as the num extra, so SearchExpressName receives the raw
            // code.
            String scanResult = data.getExtras().getString("result");
            Toaster.show(scanResult);
            Intent mIntent=new Intent();
            mIntent.putExtra("num", scanResult);
            mIntent.setClass(HomeActivity.this, SearchExpressName.class);
            startActivity(mIntent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** <记录第一次按返回键的系统时间> */
    private long mPressedTime = 0;

    /**
     * <两次按返回键间隔不超过2秒才退出>
     */
    @Override
    public void onBackPressed() {
        long mNowTime = System.currentTimeMillis();// 获取当前按键时间
        // With mPressedTime at 0, the first press differs by far more than 2000 ms and only shows
        // the hint. A second press 1500 ms later finishes the activity, while one 2500 ms later
        // shows the hint again and restarts the window. A gap of exactly 2000 ms also finishes.
        if ((mNowTime - mPressedTime) > 2000) {
            // 比较两次按键时间差
            Toaster.show("再按一次退出程序");
            mPressedTime = mNowTime;
        } else {// 退出程序
            finish();
        }
    }

    /**
     * Requests ACTC with an empty JSON body and tags the request with getTag(); the outcome is
     * handled by mHandlerActc.
     */
    private void creatActc() {
        // mHandlerActc hides the loading indicator again on success, on a null response, on a
        // code other than 1, and on a network error.
        CommonTools.setLoadingVisible(this, true);
        JsonObject jsonP = new JsonObject();
        GetDataManager.post3(Urls.CmdGet.ACTC, jsonP,
                new IVolleyResponse<ActcData>() {
                    @Override
                    public void onResponse(ActcData response) {
                        // A response counts as success only when it is non-null with code 1; the
                        // ActcData is handed on as msg.obj for the handler to cast back.
                        if (response != null && response.getCode() == 1) {
                            // Results pass through mHandlerActc, so the UI changes run on the
                            // thread that created it, the main thread.
                            Message msg = Message.obtain();
                            msg.what = HANDLER_ACTC_SUCCESS;
                            msg.obj = response;
                            mHandlerActc.sendMessage(msg);
                        } else {
                            mHandlerActc.sendEmptyMessage(HANDLER_ACTC_FAIL);
                        }
                    }

                    @Override
                    public void onErrorListener(VolleyError error) {
                        mHandlerActc.sendEmptyMessage(HANDLER_ACTC_FAIL);
                    }
                }, ActcData.class, getTag());
    }

    /**
     * <用于接收ACTC请求结果的回调>
     */
    Handler mHandlerActc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_ACTC_SUCCESS:
                    // Hides the loading view first, then keeps the response and publishes its
                    // Actcode to UserManager and myActcode, so later readers of either see the
                    // latest value.
                    CommonTools.setLoadingVisible(HomeActivity.this, false);
                    mActcData = (ActcData) msg.obj;
                    UserManager.setMyActcode(mActcData.Actcode);
                    myActcode = mActcData.Actcode;
                    Log.i("myActcode","myActcode111:"+myActcode);
                    break;
                case HANDLER_ACTC_FAIL:
                    CommonTools.setLoadingVisible(HomeActivity.this, false);
                    break;
            }
        }
    };

}
