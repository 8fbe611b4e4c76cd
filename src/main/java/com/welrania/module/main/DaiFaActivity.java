/*
 * Shows the sent-parcel management screen: onCreate sets the title, places a FaJianFragment in the
 * daishou_fragment container and registers a receiver for GuoAoApplication.ACTION_NAME. That
 * broadcast and every onResume both call the fragment's init() to reload it, so the list is
 * refreshed whenever the action is sent or the screen comes back to the front. The receiver
 * registered in onCreate is released in onDestroy, so it is tied to the activity's lifetime.
 */
package com.welrania.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvetec.express.R;
import com.welrania.GuoAoApplication;
import com.welrania.base.LoadingAct;
import com.welrania.module.main.fragment.FaJianFragment;
import com.welrania.ui.MyTitleView;

/**
 * <发件管理界面>
 */
public class DaiFaActivity extends LoadingAct {
    /**
     * Added in onCreate, or taken back from the restored state when the screen is recreated; the
     * broadcast callback and onResume both reload it through init().
     */
    FaJianFragment fragment;
    MyTitleView myTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daishou);
        myTitleView = (MyTitleView) findViewById(R.id.title);
        myTitleView.setContent("发件管理", true, false, null);
        // 开启Fragment事务
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // A recreated activity gets its fragment back from the saved state, so it is added only
        // the first time.
        if (savedInstanceState == null) {
            fragment = new FaJianFragment();
            // 向容器内添加布局
            fragmentTransaction.add(R.id.daishou_fragment, fragment);
            fragmentTransaction.commit();
        } else {
            fragment = (FaJianFragment) fragmentManager.findFragmentById(R.id.daishou_fragment);
        }
        // Registered after the fragment field has been set in either branch, so a broadcast that
        // arrives later reaches the fragment chosen above.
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
            // Posting to the title view defers init() to a later pass of the main thread's queue
            // instead of running it inside onReceive.
            myTitleView.post(new Runnable() {

                @Override
                public void run() {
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
        // Reloads on every return to the foreground, including the first start right after
        // onCreate.
        fragment.init();
    }

}
