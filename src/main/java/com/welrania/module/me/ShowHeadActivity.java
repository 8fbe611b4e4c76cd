/*
 * Shows one head image full-size, loaded through ImageLoader from the path or URL in the "head"
 * extra, without display options, under a fixed title.
 */
package com.welrania.module.me;

import android.os.Bundle;
import android.widget.ImageView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.image.ImageLoader;
import com.welrania.ui.MyTitleView;

public class ShowHeadActivity extends LoadingAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head);
		MyTitleView title = (MyTitleView) findViewById(R.id.title);
		title.setContent("头像", true, false, null);
		
		String path = getIntent().getStringExtra("head");
		ImageView img = (ImageView) findViewById(R.id.head);
		ImageLoader.getInstance(this).displayImage(path, img,null,true);
	}
}
