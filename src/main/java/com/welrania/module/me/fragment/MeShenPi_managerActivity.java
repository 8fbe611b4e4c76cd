/*
 * Shows the "我的审批" screen and hosts a MeShenPi_Manager in daishou_fragment, passing the
 * "isShowAll" extra on as the "showall" argument. The fragment's init() runs on every onResume and
 * on each broadcast of GuoAoApplication.ACTION_NAME. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives as long as the activity.
 */
package com.welrania.module.me.fragment;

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
import com.welrania.ui.MyTitleView;

public class MeShenPi_managerActivity extends LoadingAct {
	MeShenPi_Manager fragment;
	MyTitleView myTitleView;
	boolean isShowAll;
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daishou);
		myTitleView = (MyTitleView) findViewById(R.id.title);
		myTitleView.setContent("我的审批", true, false, null);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Defaults to false when the starting intent carries no extra.
		isShowAll = getIntent().getBooleanExtra("isShowAll", false);
		fragment = new MeShenPi_Manager();
		Bundle bundle = new Bundle();
		bundle.putBoolean("showall", isShowAll);
		fragment.setArguments(bundle);
		// In this branch the fragment built just above is discarded in favour of the one the
		// manager restored.
		if (savedInstanceState != null) {
			// A recreated screen has its fragment back from the saved state.
			fragment = (MeShenPi_Manager) fragmentManager.findFragmentById(R.id.daishou_fragment);
		} else {
			fragmentTransaction.add(R.id.daishou_fragment, fragment);
			fragmentTransaction.commit();
		}
		registerBoradcastReceiver();
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(GuoAoApplication.ACTION_NAME);
		// The registration lasts until the unregister call in onDestroy, so refresh broadcasts
		// still arrive while the activity is in the background.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 在主线程刷新列表
			myTitleView.post(new Runnable() {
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
			this.unregisterReceiver(mBroadcastReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen asks the fragment to reload, including the first resume after
		// onCreate.
		fragment.init();
	}

}
