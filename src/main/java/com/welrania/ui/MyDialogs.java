/*
 * A Dialog whose content is the inflated view_dialogs layout, set in the constructor so the
 * content exists before the dialog is shown. The two-argument constructor passes the given theme
 * on to Dialog.
 */
package com.welrania.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetec.express.R;

public class MyDialogs extends Dialog{
	
	private Context mContext;
	int theme;//选择style 

	public MyDialogs(Context context) {
		super(context);
		mContext = context;
		View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.view_dialogs, null);
		setContentView(viewDialog);
	}
	
	public MyDialogs(Context context,int theme) {
		super(context, theme);//在构造方法里面进行theme 的选择
		mContext = context;
		this.theme = R.style.MyDialog;
		View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.view_dialogs, null);
		setContentView(viewDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
