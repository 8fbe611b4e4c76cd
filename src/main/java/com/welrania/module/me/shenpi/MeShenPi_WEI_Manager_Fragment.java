/*
 * Loads pages of approval rows from the DISPATCH endpoint (Type 1, 8 rows per page, the current
 * user's Aid) into a pull-to-refresh list. Pull-down, onResume and the first init() load page 1
 * and replace mShenPiData, while pull-up moves to the next page and appends. Network callbacks
 * only post messages to mHandler, which updates mShenPiData, the adapter and the list mode, and
 * moves mCurrentPage back after an empty page or a failure. Tapping a row opens
 * MeShenPi_WEI_Manager_Detail.
 */
package com.welrania.module.me.shenpi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.me.data.MeShenPi_ManagerData;
import com.welrania.module.me.data.MeShenPi_ManagerRow;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MeShenPi_WEI_Manager_Fragment extends BaseFragment {
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * A 1-based page number, moved back by one when a later page comes back empty or fails.
	 */
	private int mCurrentPage = 1;
	private MyAdapter mMyAdapter;
	private final int HANDLER_GETLIST = 1;
	private final int HANDLER_GETLISTFAIL = 2;
	/**
	 * Only the first init() shows the loading overlay and fetches directly; later calls go through
	 * the list's own refresh.
	 */
	private boolean isFirstShow;
	/**
	 * Tells mHandler whether a successful response appends to mShenPiData or replaces it.
	 */
	private boolean isLoadMore;
	private MeShenPi_ManagerData mShenPiData;
	private boolean isShowAll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_wei_meshenpi_manager, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isShowAll = getArguments().getBoolean("showall");
		mPullToRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.fragment_wei_meshenpi_manager);
		// Only pull-down is allowed at first; pull-up is switched on after a non-empty page
		// arrives.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mCurrentPage = 1;
				creatShenPiList();
				// Setting this after the request still comes before the response is handled,
				// because mHandler processes messages on this thread only after this callback
				// returns.
				isLoadMore = false;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// For example, after page 1 a pull-up asks for page 2; if that page is empty or
				// fails, mHandler puts the counter back to 1.
				mCurrentPage++;
				isLoadMore = true;
				creatShenPiList();
			};
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				Toaster.show("跳转未审批详情");
	            Intent intent=new Intent();
	            // The detail screen opens without any data from the tapped row.
	            intent.setClass(getActivity(), MeShenPi_WEI_Manager_Detail.class);
	            startActivity(intent); 
						}
				 });

	}

	private void creatShenPiList() {

		JsonObject jsonP = new JsonObject();
		jsonP.addProperty("Type", "1");
		jsonP.addProperty("Page", mCurrentPage + "");
		// Every value is sent as a string; Count fixes the page size at 8 rows.
		jsonP.addProperty("Count", "8");
		jsonP.addProperty("Aid", UserManager.getUserInfo().mAid);
		GetDataManager.post3(Urls.CmdGet.DISPATCH, jsonP,
				new IVolleyResponse<MeShenPi_ManagerData>() {

					@Override
					public void onResponse(MeShenPi_ManagerData response) {
						// Only a non-null response with code 1 counts as success, so
						// HANDLER_GETLIST always carries a non-null object.
						if (response != null && response.getCode() == 1) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_GETLIST;
							mHandler.sendMessage(msg);
						} else {
							// 请求失败
							mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
						}
					}

					@Override
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
					}

				}, MeShenPi_ManagerData.class, getTag());
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETLIST:
				CommonTools.setLoadingVisible(getActivity(), false);
				MeShenPi_ManagerData shenPiData = (MeShenPi_ManagerData) msg.obj;
				ArrayList<MeShenPi_ManagerRow> list = new ArrayList<MeShenPi_ManagerRow>();
				if (shenPiData != null) {
					// Both branches add each row, so list ends up as a full copy whatever
					// isShowAll is.
					for (int i = 0; i < shenPiData.Row.size(); i++) {
						if (!isShowAll) {
							list.add(shenPiData.Row.get(i));
						} else {
							list.add(shenPiData.Row.get(i));
						}
					}
				}
				shenPiData.Row = list;

				mPullToRefreshListView.onRefreshComplete();
				// Load-more appends to the rows already held and needs an earlier refresh to have
				// set mShenPiData. A refresh replaces the data outright.
				if (isLoadMore) {
					mShenPiData.Row.addAll(list);
				} else {
					mShenPiData = shenPiData;
				}

				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
				}
				if (!isLoadMore) {
					// A refresh sets the adapter again, which redraws the list from the top with
					// the new data; load-more only notifies, so the scroll position is kept.
					mPullToRefreshListView.setAdapter(mMyAdapter);
				} else {
					mMyAdapter.notifyDataSetChanged();
				}
				// An empty page steps the counter back; for example, an empty page 3 leaves
				// mCurrentPage at 2. It also leaves only pull-down enabled, while a page with rows
				// enables pull-up through BOTH.
				if (shenPiData.Row.size() == 0) {
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			case HANDLER_GETLISTFAIL:
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				Toaster.show(getActivity().getString(R.string.neterror));
				// On failure, page 2 returns to 1, so the next pull-up asks for page 2 again.
				if (mCurrentPage > 1) {
					mCurrentPage--;
				}
				break;
			}

		};
	};

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows until the first successful response has set mShenPiData.
			return mShenPiData != null && mShenPiData.Row != null ? mShenPiData.Row
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// The click listener works from the position alone, so these placeholder values are
			// never read.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mViewHolder = null;
			// A recycled row keeps its four TextViews in a ViewHolder stored in its tag, so each
			// view is looked up only once.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_me_shenpi_manager_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.name = (TextView) convertView.findViewById(R.id.me_shenpi_manager_name);
				mViewHolder.phone = (TextView) convertView.findViewById(R.id.me_shenpi_manager_phone);
				mViewHolder.dingDanNumber = (TextView) convertView.findViewById(R.id.me_shenpi_manager_danhao);
				mViewHolder.orderTime = (TextView) convertView.findViewById(R.id.me_shenpi_manager_gettime);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
		
			mViewHolder.name.setText(mShenPiData.Row.get(position).name);
			mViewHolder.phone.setText(mShenPiData.Row.get(position).phone);
			mViewHolder.dingDanNumber.setText(mShenPiData.Row.get(position).dingDanNumber);
			mViewHolder.orderTime.setText(mShenPiData.Row.get(position).orderTime);
			return convertView;
		}
	}

	class ViewHolder {
		public TextView dingDanNumber;
		public TextView name;
		public TextView phone;
		public TextView orderTime;
	}

	@Override
	public void init() {
		// Every init() starts again from page 1.
		mCurrentPage = 1;
		if (!isFirstShow) {
			CommonTools.setLoadingVisible(getActivity(), true);
			creatShenPiList();
			isFirstShow = true;
		} else {

			// setRefreshing shows the header and fires onPullDownToRefresh, which reloads page 1
			// and replaces the rows.
			mPullToRefreshListView.setRefreshing();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads page 1 and replaces the rows, as a pull-down does.
		mCurrentPage = 1;
		isLoadMore = false;
		creatShenPiList();
	}


	/**
	 * Builds five sample rows and replaces mShenPiData with them.
	 */
	public MeShenPi_ManagerData getJia() {
		mShenPiData = new MeShenPi_ManagerData();
		ArrayList<MeShenPi_ManagerRow> list = new ArrayList<MeShenPi_ManagerRow>();
		for (int i = 0; i < 5; i++) {
			MeShenPi_ManagerRow row = new MeShenPi_ManagerRow();
			row.name = "小明" + i;
			row.phone = "1390000000" + i;
			row.orderTime = "2016-01-13";
			// The digits are joined as text, so order numbers run from "1234567800" to
			// "1234567804" and phones from "13900000000" to "13900000004".
			row.dingDanNumber = "12345678" + 0 + i;
			list.add(row);
		}
		mShenPiData.Row = list;
		return mShenPiData;
	}

}
