/*
 * Shows the installed app's version name on an about screen and, when the button is pressed, asks
 * the server for the latest release and offers to open its download link if the two differ.
 * creatVersion posts the request, and its network callback only turns the outcome into a message
 * for mHandler. mHandler hides the loading indicator and chooses between the update dialog and a
 * no-update toast. The reply is kept in mVersionData so the dialog's confirm button can open its
 * url. A reply code of -1 hands a retry of the same request to LoginActivity.renewActc, along with
 * a prepared failure message.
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
import android.widget.Button;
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

public class AboutUs extends LoadingAct {

	/**
	 * Message codes posted to mHandler: 1 carries a VersionData reply, 2 only ends the loading
	 * state.
	 */
	private final int HANDLER_SUCCESS = 1;
	private final int HANDLER_FAIL = 2;

	private VersionData mVersionData;
	/**
	 * versionName read from PackageManager in onCreate, later compared by plain string equality
	 * with the server's Version.
	 */
	private String mCurrentVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);

		MyTitleView titleView = (MyTitleView) findViewById(R.id.title);
		titleView.setContent("关于", true, false, null);

		TextView tv = (TextView) findViewById(R.id.version);
		PackageManager packageManager = getPackageManager();
	
		TextView zhengce = findViewById(R.id.zhengce);
		// The zhengce entry opens nothing; it only shows a not-yet-available toast.
		zhengce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
              Toaster.show("该功能暂未开放,敬请期待!");
			}
		});
		
		// If the package lookup fails, the label keeps its layout text and mCurrentVersion is left
		// unassigned.
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			 mCurrentVersion = packInfo.versionName;
			tv.setText("V" + mCurrentVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Button check = (Button) findViewById(R.id.btn);
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				creatVersion();
			}
		});
	}

	private void creatVersion() {
		// The loading indicator shown here is hidden by mHandler on both the success and the
		// failure message.
		CommonTools.setLoadingVisible(this, true);
		// Base64.DEFAULT output ends with a newline, and that last character is dropped before
		// the value is sent as "bcode".
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length() - 1)));
		params.put("Sort", "2");
		// Code 1 is success, -1 triggers a renew-and-retry through LoginActivity.renewActc, and
		// anything else, including a null reply or a network error, counts as failure.
		GetDataManager.post4(Urls.CmdGet.EDITION, params, new IVolleyResponse<VersionData>() {
			@Override
			public void onResponse(VersionData response) {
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
	 * A Handler built without a Looper binds to the thread creating the activity, the main thread,
	 * so the UI work below runs there rather than in the network callback.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SUCCESS:
				CommonTools.setLoadingVisible(AboutUs.this, false);
				mVersionData = (VersionData) msg.obj;
				if (mVersionData != null) {
					// Any difference counts as an update: a server Version of "1.0.3" against an
					// installed "1.0.5" still prompts, because no ordering is computed.
					if (mVersionData.Version != null && !mVersionData.Version.equals(mCurrentVersion)) {
						showDialog("存在新版本,是否更新", false, 0, "确定", "取消");
					} else {
						Toaster.show("暂无新版本");
					}
				}
				break;
			case HANDLER_FAIL:
				CommonTools.setLoadingVisible(AboutUs.this, false);
				break;
			}
		}
	};

	/**
	 * Builds a two-button MyDialog whose left button opens mVersionData.url with a VIEW intent and
	 * whose right button only dismisses; type is forwarded unchanged to setContent.
	 */
	private void showDialog(String Content, boolean isSigleButton, int type, String leftName, String RightName) {
		final MyDialog dialog = new MyDialog(AboutUs.this);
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
