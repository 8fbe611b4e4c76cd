/*
 * A detail screen with two buttons. but_no and but_yes each start MeShenPi_managerActivity with an
 * intent that carries no extras.
 */
package com.welrania.module.me.shenpi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.module.me.fragment.MeShenPi_managerActivity;
import com.welrania.ui.MyTitleView;

public class MeShenPi_WEI_Manager_Detail extends LoadingAct implements View.OnClickListener {
	MyTitleView mMyTitleView;
	Button btno;
	Button btyes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_me_shenpi_manager_detail);
		mMyTitleView = (MyTitleView)findViewById(R.id.titletitle);
		mMyTitleView.setContent("发件详情", true, false, null);
		btno =(Button)findViewById(R.id.but_no);
		btno.setOnClickListener(this);
		btyes =(Button)findViewById(R.id.but_yes);
		btyes.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_no:
			// Because no extras are set, the opened activity reads isShowAll as its default of
			// false.
			Intent intent1=new Intent();
			intent1.setClass(MeShenPi_WEI_Manager_Detail.this, MeShenPi_managerActivity.class);
			startActivity(intent1);  
			break;
		// This case does the same as but_no; nothing separates the two buttons' outcomes.
		case R.id.but_yes:
			Intent intent=new Intent();
			intent.setClass(MeShenPi_WEI_Manager_Detail.this, MeShenPi_managerActivity.class);
			startActivity(intent);
		}
		
	}
}
