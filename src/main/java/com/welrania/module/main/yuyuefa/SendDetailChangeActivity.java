/*
 * Shows the send detail layout under a title bar reading "发件详情"; it reads no extras and has no
 * other logic.
 */
package com.welrania.module.main.yuyuefa;

import android.app.Activity;
import android.os.Bundle;

import com.pelvetec.express.R;
import com.welrania.ui.MyTitleView;

public class SendDetailChangeActivity extends Activity{

	MyTitleView myTitleView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_detail_change);
		myTitleView = (MyTitleView)findViewById(R.id.title);
		myTitleView.setContent("发件详情",true,false,null);	
	}
}
