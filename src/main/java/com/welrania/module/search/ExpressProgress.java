/*
 * Shows the tracking history of one parcel as a list whose first row is styled apart. onCreate
 * reads the courier name, company id, tracking number and caller flag from the intent. When opened
 * from a record with type "1", it shows the rows it was handed; otherwise creatProgress queries
 * the server. The response reaches mHandler, which stores the rows and type and creates or
 * refreshes MyAdapter. The change button opens SearchExpressName with the tracking number, and
 * that screen starts a fresh instance of this one for the chosen courier.
 */
package com.welrania.module.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.search.data.ExpressProgressData;
import com.welrania.module.search.data.ExpressProgressRow;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.ActivityTaskManager;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressProgress extends LoadingAct {
	private TextView mName;
	private Button mChange;
	private ListView mList;
	private List<ExpressProgressRow> mProgressRows;
	private ExpressProgressData mExpressProgressData;
	private MyAdapter mMyAdapter;
	private String name;
	private String id;
	private final int GETLIST = 1;
	private final int GETLISTFAIL = 2;
	private String mType = "0";//1为已签收，其他为运输中
	private String expressid;
	private String flag = "";//flag == 1代表该页面是快递公司选择界面来调用的；flag == 2代表该页面是记录界面来调用的
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_progress);
		getJia();
		// Registered under the key that SearchExpressName passes to removeActivity when it starts
		// a replacement instance.
		ActivityTaskManager.getInstance().putActivity("ExpressProgress", this);
		MyTitleView titleView = (MyTitleView) findViewById(R.id.title);
		titleView.setContent("快递状态查询", true, false, null);
		mName = (TextView) findViewById(R.id.rexpress_progress_name);
		mChange = (Button) findViewById(R.id.rexpress_progress_change);
		mList = (ListView) findViewById(R.id.rexpress_progress_list);
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		expressid = getIntent().getStringExtra("expressid");
		flag = getIntent().getStringExtra("flag");
		// The "flag" extra must be present, because equals is called on it. A caller passing "2"
		// gets no change button.
		if (flag.equals("2")) {
			mChange.setVisibility(View.GONE);
		}
		// Record mode takes rows from the serializable "data" extra. With no data nothing loads.
		// Only type "1" shows the rows as they are; any other type still queries the server.
		boolean isRecord = getIntent().getBooleanExtra("isRecord", false);
		if (isRecord) {
			if (getIntent().getSerializableExtra("data") == null) {
			}else {
				mProgressRows = (List<ExpressProgressRow>) getIntent().getSerializableExtra("data");
				// The "type" extra is required in this branch, because equals is called on it.
				mType = getIntent().getStringExtra("type");
				if (mType.equals("1")) {
					if (mMyAdapter == null) {
					      mMyAdapter = new MyAdapter();
					      mList.setAdapter(mMyAdapter);
					      }else {
					    	  mMyAdapter.notifyDataSetChanged();
						}
				}else {
					creatProgress();
				}
			}
		}else {
			creatProgress();
		}
		// The header joins courier name and tracking number: name "X" with id "123" gives "X:123".
		mName.setText(name + ":" +id);
		mChange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("num", id);
				intent.setClass(ExpressProgress.this, SearchExpressName.class);
				startActivity(intent);
			}
		});
	}
	
	private void creatProgress() {
		CommonTools.setLoadingVisible(this, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Aid", UserManager.getUserId());
		// Expess carries the courier company id and Exp_num the tracking number. bcode is the
		// Base64 activation code with its trailing newline cut off, then passed through charAt1.
		params.put("Expess", expressid);
		params.put("Exp_num", id);
		String bcode = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		params.put("bcode", CommonTools.charAt1(bcode.substring(0, bcode.length() - 1)));
		GetDataManager.post4(Urls.CmdGet.QUERY, params, new IVolleyResponse<ExpressProgressData>() {

			@Override
			public void onResponse(ExpressProgressData response) {
				// Code 1 is success. Code -1 hands renewActc a retry of this query plus a
				// GETLISTFAIL message. Every other outcome, a null response included, fails.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = GETLIST;
					msg.obj = response;
					mHandler.sendMessage(msg);
				} else if (response != null && response.getCode() == -1) {
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatProgress();
						}
					}, mHandler.obtainMessage(GETLISTFAIL));
				} else {
					mHandler.sendEmptyMessage(GETLISTFAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(GETLISTFAIL);
			}
		}, ExpressProgressData.class, getTag());
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Rows and type both come from the response and replace any passed in from a record.
			// The adapter reads these fields directly, so after the first load a notify is enough.
			case GETLIST:
				CommonTools.setLoadingVisible(ExpressProgress.this, false);
				mExpressProgressData = (ExpressProgressData) msg.obj;
				mProgressRows = mExpressProgressData.Row;
				mType = mExpressProgressData.Type;
				if (mMyAdapter == null) {
				      mMyAdapter = new MyAdapter();
				      mList.setAdapter(mMyAdapter);
				      }else {
				    	  mMyAdapter.notifyDataSetChanged();
					}
				break;
			// Failure hides the loading indicator and shows the generic error string.
			case GETLISTFAIL:
				CommonTools.setLoadingVisible(ExpressProgress.this, false);
				Toaster.show(getString(R.string.error));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a sample result of five identical rows with Type "1", the value MyAdapter treats as
	 * signed for.
	 */
	private ExpressProgressData getJia() {
		ExpressProgressData data = new ExpressProgressData();
		data.Type = "1";
		List<ExpressProgressRow> rows = new ArrayList<ExpressProgressRow>();
		for (int i = 0; i < 5; i++) {
			ExpressProgressRow row = new ExpressProgressRow();
			row.datetime = "2012年1月1日 上午1点01分";
			row.remark = "示例省示例县样板路1号1层 快递员：李某某";
			rows.add(row);
		}
		data.Row = rows;
		return data;
	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from mProgressRows, so a null list shows no rows.
			return mProgressRows == null ? 0 : mProgressRows.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Every branch below sets the icon, marker visibility and both text colours. A
			// recycled view therefore never keeps the first row's styling.
			if (convertView == null) {
				convertView = LayoutInflater.from(ExpressProgress.this).inflate(R.layout.view_express_progress_list_item, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.procress_item_jindu);
			TextView news = (TextView) convertView.findViewById(R.id.procress_item_new);
			TextView time = (TextView) convertView.findViewById(R.id.procress_item_time);
			TextView content = (TextView) convertView.findViewById(R.id.procress_item_content);
			// The first row shows its marker and uses redF4553C text. Its icon is ding_cheng when
			// mType ends in "1" (so "1" or "11") and ding_hui otherwise. All other rows get the
			// plain icon, a hidden marker and text999999.
			if (position == 0) {
				if (mType != null && mType.endsWith("1")) {//1为已签收，其他为运输中
					img.setImageResource(R.drawable.kd16_icon_jindu_ding_cheng);
				}else {
					img.setImageResource(R.drawable.kd16_icon_jindu_ding_hui);
				}
				news.setVisibility(View.VISIBLE);
				time.setTextColor(getResources().getColor(R.color.redF4553C));
				content.setTextColor(getResources().getColor(R.color.redF4553C));
			}else {
				img.setImageResource(R.drawable.kd16_icon_jindu);
				news.setVisibility(View.INVISIBLE);
				time.setTextColor(getResources().getColor(R.color.text999999));
				content.setTextColor(getResources().getColor(R.color.text999999));
			}
			time.setText(mProgressRows.get(position).datetime);
			content.setText(mProgressRows.get(position).remark);
			return convertView;
		}
	}
}
