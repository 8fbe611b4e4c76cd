/*
 * Shows the user's approval items in a ListView; each row shows name, phone, address, time, order
 * number and a coloured status. onCreate binds the views, attaches MyAdapter and fills
 * mShenPi_YuanGongData through getJia; the adapter reads that shared field on every call.
 * creatShenPiList is the network path: it posts a paged request and reports the outcome to
 * mHandler. The handler hides the loading indicator, then either stores the result and reattaches
 * the adapter or shows an error toast.
 */
package com.welrania.module.me.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.DiZhiBoData;
import com.welrania.module.me.data.ShenPi_YuanGongData;
import com.welrania.module.me.data.ShenPi_YuanGongRow;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class MeShenPi_YG extends LoadingAct {
	List<ShenPi_YuanGongRow> list;
	LinearLayout dingdan;
	/**
	 * Shared by MyAdapter and mHandler; getCount reports zero rows while it or its Row is null.
	 */
	private	 ShenPi_YuanGongData mShenPi_YuanGongData;
	ListView lv;
	MyTitleView myTitleView;
	/**
	 * Numeric forms of the status codes; getView compares each row's Status string with "1", "2"
	 * and "3" directly instead.
	 */
	private final int SHENPI_DAI = 1; // 待审批
	private final int SHENPI_YI = 2; // 已同意
	private final int SHENPI_WEI = 3; // 未同意

	/**
	 * HANDLER_LIST and HANDLER_GETLIST are both 1, and HANDLER_LISTFAIL and HANDLER_GETLISTFAIL
	 * are both 2, so mHandler's switch handles each pair in a single case.
	 */
	private final int HANDLER_LIST = 1;
	private final int HANDLER_LISTFAIL = 2;
	private final int HANDLER_UNBIND = 3;
	private final int HANDLER_UNBINDFAIL = 4;
	private MyAdapter mMyAdapter;
	private int mCurrentPage = 1;
	private final int HANDLER_GETLIST = 1;
	private final int HANDLER_GETLISTFAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meshenpi_yg);
		myTitleView =(MyTitleView)findViewById(R.id.title_title);
		myTitleView.setContent("我的审批", true, false, null);
		lv = (ListView)findViewById(R.id.lv);
		dingdan = (LinearLayout)findViewById(R.id.me_shenpi_dingdanhao_layout);
		mMyAdapter = new MyAdapter();
		lv.setAdapter(mMyAdapter);
		// The adapter is attached before its data exists. The ListView first reads the count at
		// its layout pass, which comes after onCreate, and by then getJia has filled ten rows.
		getJia();
	}


	private void creatShenPiList() {
		// Every request value is sent as a string: Type "1", the current page number, a page size
		// of 8 and the user's Aid.
		JsonObject jsonP = new JsonObject();
		jsonP.addProperty("Type", "1");
		jsonP.addProperty("Page", mCurrentPage + "");
		jsonP.addProperty("Count", "8");
		jsonP.addProperty("Aid", UserManager.getUserInfo().mAid);
		// Base64.DEFAULT ends its output with a newline; the substring drops that last character
		// before the value goes through CommonTools.charAt1.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode()
				.getBytes(), Base64.DEFAULT));
		jsonP.addProperty("bcode",
				CommonTools.charAt1(strBase64.substring(0, strBase64.length() - 1)));
		GetDataManager.post3(Urls.CmdGet.DISPATCH, jsonP, new IVolleyResponse<DiZhiBoData>() {
					@Override
					public void onResponse(DiZhiBoData response) {
						// Code 1 passes the whole response to mHandler. Code -1 gives
						// LoginActivity.renewActc a Runnable that repeats this request, along with
						// a ready HANDLER_LISTFAIL message. A null response, any other code, or a
						// network error sends HANDLER_LISTFAIL.
						if (response != null && response.getCode() == 1) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_LIST;
							mHandler.sendMessage(msg);
						} else if(response != null && response.getCode()==-1){
							LoginActivity.renewActc(new Runnable() {
								@Override
								public void run() {
									creatShenPiList();
								}
							}, mHandler.obtainMessage(HANDLER_LISTFAIL));
						}else{
							mHandler.sendEmptyMessage(HANDLER_LISTFAIL);
						}
					}
					@Override
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_LISTFAIL);
					}
				}, DiZhiBoData.class, getTag());
	}

	@Override
	public void onResume() {
			super.onResume();
	}

	/**
	 * Builds ten rows whose OrderNumber ends in the loop index 0 to 9, all with Status "1". It
	 * stores them in both list and mShenPi_YuanGongData.Row and returns that object.
	 */
	public ShenPi_YuanGongData getJia(){//模拟数据网络请求
		Log.e("ShenPi_YuanGongData---getJia()","有数据内容data-----");
		mShenPi_YuanGongData = new ShenPi_YuanGongData();
		list = new ArrayList<ShenPi_YuanGongRow>();
		for(int i=0;i<10;i++){
			ShenPi_YuanGongRow lShenPi_YuanGongRow = new ShenPi_YuanGongRow();
			lShenPi_YuanGongRow.Name = "小灰灰";
			lShenPi_YuanGongRow.Phone = "13500000000";
			lShenPi_YuanGongRow.Address = "北京市北京市北京市";
			lShenPi_YuanGongRow.Time = "2016-01-18 12:16";
			lShenPi_YuanGongRow.OrderNumber = "123456789" + i;
			lShenPi_YuanGongRow.Status = "1";

			list.add(lShenPi_YuanGongRow);
		}
		mShenPi_YuanGongData.Row = list;
		return mShenPi_YuanGongData;
	}

	/**
	 * Holder shared by all getView calls; each call sets it before reading it, so it carries
	 * nothing from one row to the next.
	 */
	ViewHolder mViewHolder =null;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_GETLIST:
					CommonTools.setLoadingVisible(MeShenPi_YG.this, false);
					// Replaces the shared data with msg.obj; setting the adapter again makes the
					// list rebuild its rows from it.
					mShenPi_YuanGongData = (ShenPi_YuanGongData)msg.obj;
						if(mMyAdapter==null){
							mMyAdapter = new MyAdapter();
						}
					lv.setAdapter(mMyAdapter);
					break;
				case HANDLER_LISTFAIL:
					CommonTools.setLoadingVisible(
							MeShenPi_YG.this, false);
					Toaster.show(R.string.error);
					break;
				case HANDLER_UNBINDFAIL:
					CommonTools.setLoadingVisible(
							MeShenPi_YG.this, false);
					Toaster.show(R.string.error);
					break;
			}
		}
	};

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (mShenPi_YuanGongData != null &&mShenPi_YuanGongData.Row!= null) {
				return mShenPi_YuanGongData.Row.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return mShenPi_YuanGongData.Row.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			// A row view is inflated, and its TextViews cached in a tagged ViewHolder, only when
			// the ListView offers no recycled view; otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_me_shenpi_yuangong_adapter_dai_wei, null);
				mViewHolder = new ViewHolder();
				mViewHolder.name = (TextView)convertView.findViewById(R.id.me_shenpi_name);
				mViewHolder.phone = (TextView)convertView.findViewById(R.id.me_shenpi_phone);
				mViewHolder.address = (TextView)convertView.findViewById(R.id.me_shenpi_address);
				mViewHolder.status = (TextView)convertView.findViewById(R.id.me_shenpi_status);
				mViewHolder.time = (TextView)convertView.findViewById(R.id.me_shenpi_time);
				mViewHolder.orderNumber = (TextView)convertView.findViewById(R.id.me_shenpi_ordertime);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}

			mViewHolder.name.setText(mShenPi_YuanGongData.Row.get(arg0).Name);
			mViewHolder.phone.setText(mShenPi_YuanGongData.Row.get(arg0).Phone);
			mViewHolder.address.setText(mShenPi_YuanGongData.Row.get(arg0).Address);
			mViewHolder.time.setText(mShenPi_YuanGongData.Row.get(arg0).Time);
			mViewHolder.orderNumber.setText(mShenPi_YuanGongData.Row.get(arg0).OrderNumber);

			// Statuses "1" and "3" share the blue colour and "2" is gray; any other value leaves
			// the text and colour that the recycled row last showed.
			if("1".equals(mShenPi_YuanGongData.Row.get(arg0).Status)){
				mViewHolder.status.setText("待审批");
				mViewHolder.status.setTextColor(getResources().getColor(R.color.blue516F93));
				// dingdan is the activity's layout found in onCreate, not part of the row; no
				// branch makes it visible again once a status-"1" row has been bound.
				dingdan.setVisibility(View.GONE);

			}else if("2".equals(mShenPi_YuanGongData.Row.get(arg0).Status)){
				mViewHolder.status.setText("已同意");
				mViewHolder.status.setTextColor(getResources().getColor(R.color.gray));

			}else if("3".equals(mShenPi_YuanGongData.Row.get(arg0).Status)){
				mViewHolder.status.setText("未同意");
				mViewHolder.status.setTextColor(getResources().getColor(R.color.blue516F93));
			}

			return convertView;
		}

	}
	/**
	 * Holds one row's TextViews so that getView skips findViewById on recycled rows.
	 */
	class ViewHolder{
		public TextView name;
		public TextView phone;
		public TextView address;
		public TextView time;
		public TextView orderNumber;
		public TextView status;
	}
}
