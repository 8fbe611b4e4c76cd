/*
 * Version-update screen that fetches the latest release as soon as it opens, shows its notes and
 * publish date, and lets the user tap a row to compare that release with the installed
 * versionName. onCreate calls creatVersion, whose callback forwards the result to mHandler; the
 * handler stores the reply in mVersionData and fills the two text views. The row's click listener
 * reads mVersionData, so before a successful reply a tap does nothing, and after one it opens the
 * update dialog or a no-update toast. A reply code of -1 goes through LoginActivity.renewActc with
 * a retry of the same request.
 */
package com.welrania.module.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.VersionData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyDialog;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class BanBenActivity extends LoadingAct {

	private TextView mName;
	private TextView mContent;
	private TextView mTime;
	private VersionData mVersionData;
	private final int HANDLER_SUCCESS = 1;
	private final int HANDLER_FAIL = 2;
	/**
	 * Starts empty and is reset to empty when the package lookup fails, so this side of the
	 * version comparison is never null.
	 */
	private String mCurrentVersion  ="" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banben);

		MyTitleView titleView = (MyTitleView) findViewById(R.id.title);
		mContent = (TextView) findViewById(R.id.content);
		mTime = (TextView) findViewById(R.id.time);
		titleView.setContent("版本更新", true, false, null);
		RelativeLayout banben = (RelativeLayout) findViewById(R.id.banben_lin);
		PackageManager packageManager = getPackageManager();
		
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			 mCurrentVersion = packInfo.versionName;
			 
		} catch (PackageManager.NameNotFoundException e) {
			mCurrentVersion = "";
			e.printStackTrace();
		}

		banben.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mVersionData is set only by a HANDLER_SUCCESS message, so taps made while the
				// request is pending, or after it failed, are silently ignored.
				if(mVersionData!= null){
					if (mVersionData.Version != null && !mVersionData.Version.equals(mCurrentVersion)) {
						showDialog("存在新版本,是否更新", false, 0, "确定", "取消");
					} else {
						Toaster.show("暂无新版本");
					}
				}
			}
		});
		// Requested once per activity creation; nothing reloads it on resume.
		creatVersion();
	}

	private void creatVersion() {
		CommonTools.setLoadingVisible(this, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Sort", "2");
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		// The final character of the Base64.DEFAULT output, its trailing newline, is cut off
		// before charAt1 is applied to the rest.
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length() - 1)));
		GetDataManager.post4(Urls.CmdGet.EDITION, params, new IVolleyResponse<VersionData>() {
			@Override
			public void onResponse(VersionData response) {
				// Code 1 is success, -1 triggers a renew-and-retry, and every other outcome,
				// including a null reply or a network error, only ends the loading state.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_SUCCESS;
					msg.obj = response;
					mHandler.sendMessage(msg);
				} else if (response != null && response.getCode() == -1) {
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatVersion();
						}
					}, mHandler.obtainMessage(HANDLER_FAIL));
				} else {
					mHandler.sendEmptyMessage(HANDLER_FAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_FAIL);
			}
		}, VersionData.class, getTag());
	}

	/**
	 * Bound to the main thread's Looper, so the text views are updated here rather than in the
	 * network callback.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SUCCESS:
				CommonTools.setLoadingVisible(BanBenActivity.this, false);
				mVersionData = (VersionData) msg.obj;
				// On failure these views keep whatever the layout shows; only a success message
				// overwrites them.
				mContent.setText(mVersionData.content);
				mTime.setText(getTime(mVersionData.ptime));
				break;
			case HANDLER_FAIL:
				CommonTools.setLoadingVisible(BanBenActivity.this, false);
				break;
			}
		}
	};

	/**
	 * Normalizes a date string: a value containing '-' is cut to its first 10 characters and its
	 * dashes become dots, so "yyyy-MM-dd HH:mm:ss" turns into "yyyy.MM.dd". A value without '-' is
	 * returned as CommonTools.getString gives it.
	 */
	private String getTime(String time) {
		String string = CommonTools.getString(time);
		if (string.contains("-")) {
			if (string.length() > 10) {
				string = string.substring(0, 10);
			}
			string = string.replaceAll("-", ".");
		}
		return string;
	}

	/**
	 * Same two-button dialog as on the about screen: the left button opens mVersionData.url with a
	 * VIEW intent, and the right button only closes the dialog.
	 */
	private void showDialog(String Content, boolean isSigleButton, int type, String leftName, String RightName) {
		final MyDialog dialog = new MyDialog(BanBenActivity.this);
		dialog.setContent(Content, isSigleButton, leftName, RightName, type);
		dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {

			@Override
			public void leftButton(int type) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(mVersionData.url);
				intent.setData(content_url);
				startActivity(intent);
			}

			@Override
			public void RightButton(int type) {

				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}
}
