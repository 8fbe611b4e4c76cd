/*
 * Activity that searches mailrooms by name. On a tap it either returns the chosen mailroom to its
 * caller or adds it to the user's list. The search button calls creatSearch, and a tap calls
 * creatAdd; both post a form through GetDataManager.post4. Every answer becomes a message for
 * mHandler, which hides the loading mark and then updates the list or shows a toast. The last
 * search result lives in shouFaShiInfoData, which both the adapter and the item-click listener
 * read by position, so the shown rows and the taps stay aligned.
 */
package com.welrania.module.me.shoufashi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.ShouFaShiInfoData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索收发室: from registration (extra "register") hands the chosen mailroom back; from my
 * mailrooms (extra "addsfs") adds it to the user's.
 */
public class MeShouFSSearch extends LoadingAct {
	private EditText et_search;
	private Button bt_search;
	private ListView mListView;
	private MyAdapter mMyAdapter;
	private ShouFaShiInfoData shouFaShiInfoData;
	/**
	 * Non-null only when the starting intent carried the "register" extra; it switches a tap
	 * between returning a result and adding the mailroom.
	 */
	private String register; //注册时选择收发室
	/**
	 * Id of the tapped mailroom, kept in a field so that a repeated creatAdd sends the same Vid.
	 */
	private String tempid;

	/**
	 * Message codes used only between the request callbacks and mHandler.
	 */
	private final int HANDLER_SEARCH = 1;
	private final int HANDLER_SEARCHFAIL = 2;
	private final int HANDLER_ADD = 3;
	private final int HANDLER_ADDFAIL = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_shoufashi_search);
		MyTitleView myTitle = (MyTitleView) findViewById(R.id.title);
		myTitle.setContent("搜索收发室", true, false, null);
		register = getIntent().getStringExtra("register");
		et_search = (EditText) findViewById(R.id.sfs_search_name);
		bt_search = (Button) findViewById(R.id.sfs_search_btn);
		bt_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				creatSearch();
			}
		});
		mListView = (ListView) findViewById(R.id.sfs_search_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands the tapped row's id as "Vid" and its name as "shoufashi" back with
				// RESULT_OK, then closes; no request is sent on this path.
				if (register != null) {
					Intent intent = new Intent();
					intent.putExtra("Vid", shouFaShiInfoData.Row.get(position).getId());
					intent.putExtra("shoufashi", shouFaShiInfoData.Row.get(position).getName());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					tempid = shouFaShiInfoData.Row.get(position).getId();
					creatAdd();
				}
			}
		});
	}

	private String getBcode() {
		// Base64.DEFAULT ends its output with a line break, which the next line cuts off before
		// charAt1 is applied. For example, actcode "ab" encodes as "YWI=\n" and becomes "YWI=".
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		strBase64 = strBase64.substring(0, strBase64.length() - 1);
		return CommonTools.charAt1(strBase64);
	}

	/**
	 * 按名称搜索收发室; needs no Aid, so it works before login.
	 */
	private void creatSearch() {
		// The loading mark shown here is hidden by mHandler for every outcome, success or failure.
		CommonTools.setLoadingVisible(this, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", getBcode());
		params.put("Name", CommonTools.string2UrlCode(et_search.getEditableText().toString()));
		GetDataManager.post4(Urls.CmdGet.SHOUFASHI_SEARCH, params, new IVolleyResponse<ShouFaShiInfoData>() {

			@Override
			public void onResponse(ShouFaShiInfoData response) {
				// Code 1 fills the list. Code -1 hands LoginActivity.renewActc a Runnable that
				// repeats this same search, together with a ready failure message. Any other code,
				// or a null answer, goes straight to the failure case with the answer attached.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_SEARCH;
					msg.obj = response;
					mHandler.sendMessage(msg);
				} else if (response != null && response.getCode() == -1) {
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatSearch();
						}
					}, mHandler.obtainMessage(HANDLER_SEARCHFAIL, response));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SEARCHFAIL, response));
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				// A transport or parse failure sends no object, so the handler shows the general
				// error text.
				mHandler.sendEmptyMessage(HANDLER_SEARCHFAIL);
			}
		}, ShouFaShiInfoData.class, getTag());
	}

	/**
	 * 添加收发室到我的收发室
	 */
	private void creatAdd() {
		CommonTools.setLoadingVisible(this, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", getBcode());
		// The user's id is sent as Aid, so this request needs a logged-in user, unlike the search.
		params.put("Aid", CommonTools.string2UrlCode(UserManager.getUserId()));
		params.put("Vid", CommonTools.string2UrlCode(tempid));
		GetDataManager.post4(Urls.CmdGet.SHOUFASHI_ADD, params, new IVolleyResponse<ResultMessage>() {

			@Override
			public void onResponse(ResultMessage response) {
				if (response != null && response.getCode() == 1) {
					mHandler.sendEmptyMessage(HANDLER_ADD);
				} else if (response != null && response.getCode() == -1) {
					// Same rule as the search: code -1 gets a Runnable that repeats creatAdd,
					// which reuses tempid, plus a prepared HANDLER_ADDFAIL message.
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatAdd();
						}
					}, mHandler.obtainMessage(HANDLER_ADDFAIL, response));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(HANDLER_ADDFAIL, response));
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_ADDFAIL);
			}
		}, ResultMessage.class, getTag());
	}

	/**
	 * Created while the activity is constructed on the main thread, so every message is handled on
	 * the main thread where views may be touched.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hidden before the switch so that every message, including failures, clears the
			// loading mark.
			CommonTools.setLoadingVisible(MeShouFSSearch.this, false);
			switch (msg.what) {
				case HANDLER_SEARCH :
					shouFaShiInfoData = (ShouFaShiInfoData) msg.obj;
					// An empty result still goes on to refresh the adapter, so rows from an
					// earlier search disappear.
					if (shouFaShiInfoData.Row == null || shouFaShiInfoData.Row.size() == 0) {
						Toaster.show("没有找到该收发室");
					}
					// The adapter reads shouFaShiInfoData directly, so after the first search a
					// notifyDataSetChanged is enough to show new rows.
					if (mMyAdapter == null) {
						mMyAdapter = new MyAdapter();
						mListView.setAdapter(mMyAdapter);
					} else {
						mMyAdapter.notifyDataSetChanged();
					}
					break;
				case HANDLER_ADD :
					Toaster.show("添加成功");
					finish();
					break;
				case HANDLER_SEARCHFAIL :
				case HANDLER_ADDFAIL :
					// A refusal shows the server's reason; no answer shows the general error.
					if (msg.obj != null) {
						Toaster.show(((ResultMessage) msg.obj).message);
					} else {
						Toaster.show(R.string.error);
					}
					break;

				default :
					break;
			}
		}
	};

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Before any search, or when Row is null, the list has zero rows.
			return shouFaShiInfoData != null && shouFaShiInfoData.Row != null ? shouFaShiInfoData.Row.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return shouFaShiInfoData.Row.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout once and keeps its two TextViews in a ViewHolder tag;
			// a recycled row only reads the tag back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MeShouFSSearch.this).inflate(R.layout.view_me_shoufashi_search_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.sfs_search_item_name);
				holder.address = (TextView) convertView.findViewById(R.id.sfs_search_item_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(shouFaShiInfoData.Row.get(position).getName());
			holder.address.setText(shouFaShiInfoData.Row.get(position).getAddress());
			return convertView;
		}
	}

	static final class ViewHolder {
		TextView name;
		TextView address;
	}
}
