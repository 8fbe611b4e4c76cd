/*
 * Hosts the MeMyAddress fragment for address management and keeps it refreshed. onCreate passes
 * the "isShowAll" intent flag to the fragment as "showall". It adds the fragment on first
 * creation, finds it again after recreation, and then registers a receiver for
 * GuoAoApplication.ACTION_NAME. That broadcast and each onResume both call fragment.init(). The
 * receiver is unregistered in onDestroy.
 */
package com.welrania.module.me.dizhibo;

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
import com.welrania.module.me.fragment.MeMyAddress;
import com.welrania.ui.MyTitleView;

public class MeMyAddressActivity extends LoadingAct{
	MeMyAddress fragment;
	MyTitleView myTitleView;
	boolean isShowAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daishou);		
		myTitleView = (MyTitleView) findViewById(R.id.title);
		myTitleView.setContent("地址管理", true,false,null);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		isShowAll=getIntent().getBooleanExtra("isShowAll", false);
		fragment = new MeMyAddress();
		Bundle bundle=new Bundle();
		bundle.putBoolean("showall", isShowAll);
		fragment.setArguments(bundle);

		// The fragment built above is then discarded, and the restored one keeps the arguments it
		// was saved with.
		if (savedInstanceState != null) {
			// A recreated screen has its fragment back from the saved state.
			fragment = (MeMyAddress) fragmentManager.findFragmentById(R.id.daishou_fragment);
		} else {
			fragmentTransaction.add(R.id.daishou_fragment, fragment);
			fragmentTransaction.commit();
		}
		registerBoradcastReceiver();
	}
	
	public void registerBoradcastReceiver(){  
	      IntentFilter myIntentFilter = new IntentFilter();  
	      myIntentFilter.addAction(GuoAoApplication.ACTION_NAME);  
	     //注册广播        
	      registerReceiver(mBroadcastReceiver, myIntentFilter);  	       
	} 
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {//收到广播后刷新地址列表
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Posting through the title view defers init to a later pass of the main thread's
			// message queue.
			myTitleView.post(new Runnable() {
				public void run() {
					Log.d("xxx", "refreshdaishou");
					fragment.init();
				}
			});
		}
	};
	
	protected void onDestroy(){
		super.onDestroy();
		if(mBroadcastReceiver!=null){
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Also reloads each time the screen returns to the foreground, not only when the broadcast
		// arrives.
		fragment.init();
	}
}
