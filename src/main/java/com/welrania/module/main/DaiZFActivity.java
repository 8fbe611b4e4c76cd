/*
 * Hosts a DaiZFFragment under the title 待支付 in the daizhifu_fragment container and passes it the
 * launching intent's isShowAll flag as its showall argument. The fragment is reloaded through
 * init() on every onResume and whenever GuoAoApplication.ACTION_NAME is broadcast. The receiver
 * for that action is registered in onCreate and unregistered in onDestroy.
 */
package com.welrania.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.pelvetec.express.R;
import com.welrania.GuoAoApplication;
import com.welrania.base.LoadingAct;
import com.welrania.module.main.fragment.DaiZFFragment;
import com.welrania.ui.MyTitleView;

/**
 * <待支付>
 */
public class DaiZFActivity extends LoadingAct {
    DaiZFFragment fragment;
    MyTitleView myTitleView;
    /**
     * Taken from the isShowAll extra, and false when the intent lacks it.
     */
    boolean isShowAll;
 /**
  * Holds the launching intent's orderId extra, which is null when that extra is absent.
  */
 private String orderIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daizhifu);
        orderIds = getIntent().getStringExtra("orderId");
        myTitleView = (MyTitleView) findViewById(R.id.title);
        myTitleView.setContent("待支付", true, false, null);
        // 开启Fragment事务
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        isShowAll = getIntent().getBooleanExtra("isShowAll", false);
        // A recreated activity gets its fragment back from the saved state, arguments included,
        // so it is added only the first time.
        if (savedInstanceState == null) {
            fragment = new DaiZFFragment();
            Bundle data = new Bundle();
            data.putBoolean("showall", isShowAll);
            fragment.setArguments(data);
            // 向容器内添加布局
            fragmentTransaction.add(R.id.daizhifu_fragment, fragment);
            fragmentTransaction.commit();
        } else {
            fragment = (DaiZFFragment) fragmentManager.findFragmentById(R.id.daizhifu_fragment);
        }
        // Registered after the fragment field is assigned in either branch, so a later broadcast
        // reaches the fragment chosen above.
        registerBoradcastReceiver();
    }
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(GuoAoApplication.ACTION_NAME);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * <声明广播>
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // init() is posted to the title view, so it runs on a later pass of the main thread's
            // queue rather than inside onReceive.
            myTitleView.post(new Runnable() {

                @Override
                public void run() {
                    Log.d("xxx", "refreshdaishou");
                    fragment.init();
                }
            });
        }
    };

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
        // Called after onCreate and on each later return to the foreground, so the list is
        // reloaded every time the screen becomes active.
        fragment.init();
    }

}
