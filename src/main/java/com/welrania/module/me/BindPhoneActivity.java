/*
 * Lists the extra phone numbers bound to the current user and lets each one be unbound, while
 * adding is handed off to ADDBindPhoneActivity. The list is requested in onResume, so coming back
 * from the add screen refreshes it. creatPhoneList and creatUnBindPhone post requests whose
 * callbacks only translate the reply into a message code for mHandler. mHandler stores the list in
 * mBindPhoneData and attaches MyAdapter, which reads that field directly. A successful unbind does
 * not edit the list locally; it starts a fresh list request instead.
 */
package com.welrania.module.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.BindPhoneData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends LoadingAct {

	private Button mAdd;
	/**
	 * Message codes for mHandler: list loaded, list failed, unbind done and unbind failed.
	 */
	private final int HANDLER_LIST = 1;
	private final int HANDLER_LISTFAIL = 2;
	private final int HANDLER_UNBIND = 3;
	private final int HANDLER_UNBINDFAIL = 4;
	/**
	 * Latest list reply, shared by the handler, the adapter and the unbind click listener, which
	 * indexes its Row by list position.
	 */
	private BindPhoneData mBindPhoneData;
	private ListView mList;
	private MyAdapter mMyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		MyTitleView titleView = (MyTitleView) findViewById(R.id.title);
		titleView.setContent("绑定多个手机号", true, false, null);
		mAdd = (Button) findViewById(R.id.bindphone_add);
		mList = (ListView) findViewById(R.id.bindphone_listview);

		mAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(ADDBindPhoneActivity.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return to this screen, so a number added in
		// ADDBindPhoneActivity shows up without extra wiring.
		creatPhoneList();
	}

	/**
	 * mobile is final so that the retry Runnable given to renewActc can resend the same number.
	 */
	private void creatUnBindPhone(final String mobile) {
		CommonTools.setLoadingVisible(this, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Aid", UserManager.getUserId());
		params.put("Mobile", mobile);
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length() - 1)));
		// Code 1 means unbound; -1 renews and retries the same number; any other reply or a
		// network error becomes HANDLER_UNBINDFAIL, which shows the error toast.
		GetDataManager.post4(Urls.CmdGet.DELBIND, params, new IVolleyResponse<ResultMessage>() {
			@Override
			public void onResponse(ResultMessage response) {
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_UNBIND;
					msg.obj = response;
					mHandler.sendMessage(msg);
				} else if (response != null && response.getCode() == -1) {
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatUnBindPhone(mobile);
						}
					}, mHandler.obtainMessage(HANDLER_UNBINDFAIL));
				} else {
					mHandler.sendEmptyMessage(HANDLER_UNBINDFAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_UNBINDFAIL);
			}
		}, ResultMessage.class, getTag());
	}

	private void creatPhoneList() {
		CommonTools.setLoadingVisible(this, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Aid", UserManager.getUserId());
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length() - 1)));
		GetDataManager.post4(Urls.CmdGet.BIND, params, new IVolleyResponse<BindPhoneData>() {
			@Override
			public void onResponse(BindPhoneData response) {
				// Both requests send Aid and the processed Base64 form of the action code as
				// bcode. The trailing newline of Base64.DEFAULT is removed before charAt1 runs.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_LIST;
					msg.obj = response;
					mHandler.sendMessage(msg);
				} else if (response != null && response.getCode() == -1) {
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatPhoneList();
						}
					}, mHandler.obtainMessage(HANDLER_LISTFAIL));
				} else if (response != null && response.Row != null) {
					Message msg = Message.obtain();
					msg.what = HANDLER_LIST;
					msg.obj = response;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(HANDLER_LISTFAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_LISTFAIL);
			}
		}, BindPhoneData.class, getTag());
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_LIST:
				CommonTools.setLoadingVisible(BindPhoneActivity.this, false);
				mBindPhoneData = (BindPhoneData) msg.obj;
				// The adapter is created once and reused; setAdapter is called on every load so
				// the ListView rebuilds its rows from the new mBindPhoneData.
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
				}
				mList.setAdapter(mMyAdapter);
				break;
			case HANDLER_LISTFAIL:
				CommonTools.setLoadingVisible(BindPhoneActivity.this, false);
				Toaster.show(R.string.error);
				break;
			case HANDLER_UNBIND:
				// The loading indicator is left visible on purpose: the list request started here
				// shows it again and hides it when its own result arrives.
				creatPhoneList();
				break;
			case HANDLER_UNBINDFAIL:
				CommonTools.setLoadingVisible(BindPhoneActivity.this, false);
				Toaster.show(R.string.error);
				break;
			}
		}
	};

	/**
	 * One listener shared by every row's unbind button; the row index comes back from the tag set
	 * in getView, so tag 2 unbinds Row.get(2).Mobile.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			creatUnBindPhone(mBindPhoneData.Row.get(position).Mobile);
		}
	};

	/**
	 * Keeps no copy of the data: each call reads mBindPhoneData, and getCount returns 0 while the
	 * reply or its Row is null, so getView is never asked for rows before a load.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBindPhoneData == null || mBindPhoneData.Row == null ? 0 : mBindPhoneData.Row.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; because the tag and the listener are set again
			// on every bind, a recycled button always unbinds the number at its current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(BindPhoneActivity.this).inflate(R.layout.view_bindphone_item, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.bindphone_list_title);
			TextView phone = (TextView) convertView.findViewById(R.id.bindphone_list_phone);
			Button unbindBtn = (Button) convertView.findViewById(R.id.bindphone_list_unbind);
			// Labels are numbered from 1, so position 0 is shown as number 1.
			title.setText("已绑定手机号" + (position + 1) + ":");
			phone.setText(mBindPhoneData.Row.get(position).Mobile);
			unbindBtn.setTag(position);
			unbindBtn.setOnClickListener(mOnClickListener);
			return convertView;
		}
	}
}
