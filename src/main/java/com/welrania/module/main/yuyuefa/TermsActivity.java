/*
 * Shows a fixed text, loaded from the terms.txt asset, in a TextView under a title bar; the
 * title's left button and the Back key both just close the screen.
 */
package com.welrania.module.main.yuyuefa;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.BaseAct;
import com.welrania.ui.MyTitleView;

import java.io.IOException;
import java.io.InputStream;

public class TermsActivity extends BaseAct {
MyTitleView myTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		
		myTitleView = (MyTitleView)this.findViewById(R.id.title);
		myTitleView.setContent("禁寄物品指导目录及处理办法(试行)",true,false, new MyTitleView.OnTitleCallBack() {
			
			@Override
			public void RightOnClick() {
				
			}
			
			@Override
			public void LeftOnClick() {
				finish();
			}
		});
		
		TextView tv = (TextView)findViewById(R.id.text);

		try {          
            String res = "terms.txt";  
            InputStream is = getAssets().open(res);  
            // available() is taken as the whole asset size, and the file is read in one call into
            // a buffer of that size, then decoded as UTF-8.
            int size = is.available();  
            byte[] buffer = new byte[size];  
            is.read(buffer);  
            is.close();  
            String terms = new String(buffer, "UTF-8");
            tv.setText(terms);
        } catch (IOException e) {  
            e.printStackTrace();  
        }   

	}
	@Override
	public void onBackPressed() {
		finish();
	}

}
