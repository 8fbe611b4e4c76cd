/*
 * A ProgressDialog with no added behaviour; it only passes the context on.
 */
package com.welrania.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class MyLoadingDialog extends ProgressDialog{
	
	public MyLoadingDialog(Context context) {
		super(context);
	}
}
