/*
 * Displays one message: the "title" and "content" extras set by MessageActivity's item click fill
 * the title bar and the content text view.
 */
package com.welrania.module.message;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.ui.MyTitleView;

public class ShowMessageActivity extends LoadingAct{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_message);
		MyTitleView titleView = (MyTitleView) findViewById(R.id.title);
		String title = getIntent().getStringExtra("title");
		titleView.setContent(title, true, false, null);
		TextView tv = (TextView) findViewById(R.id.content);
		String content = getIntent().getStringExtra("content");
		tv.setText(content);
	}
}
