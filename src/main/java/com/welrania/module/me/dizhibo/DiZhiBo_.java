/*
 * Shows a pull-to-refresh list of address rows (phone, name, province and detail address) that is
 * fetched from the server eight rows at a time. creatDiZhiBo posts the current page and the user's
 * credentials, and its callback hands each reply or failure to mHandler as a message. The handler
 * either replaces or extends mDiZhiBoData, depending on isLoadMore, and MyAdapter reads its rows
 * from there. The handler also turns pull-up paging on or off. Resuming, pulling down and the
 * first init all restart from page 1, and pulling up asks for the next page.
 */
package com.welrania.module.me.dizhibo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.DiZhiBoData;
import com.welrania.module.me.data.DiZhiBoRow;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DiZhiBo_ extends BaseFragment {
	private DiZhiBoData mDiZhiBoData;
	private MyAdapter mMyAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The 1-based page number sent with the next request. The handler steps it back after a
	 * failure or an empty page, so the next pull-up asks for that same page again.
	 */
	private int mCurrentPage = 1;
	/**
	 * isLoadMore tells the handler whether to append to the rows or replace them. isFirstShow
	 * makes init show the loading overlay only on its first call. isShowAll comes from the
	 * "showall" argument.
	 */
	private boolean isLoadMore, isFirstShow,isShowAll;
	private final int HANDLER_GETLIST = 0x01, HANDLER_GETLISTFAIL = 0x02;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dizhibo_new_main, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must not be null here. getBoolean returns false when the key is absent.
		isShowAll = getArguments().getBoolean("showall");
		// The list is looked up in the activity's view tree, so the fragment's layout must already
		// be attached. Pull-up stays off until a page arrives with rows.
		mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(
				R.id.dizhibo_list);
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mCurrentPage = 1;
						creatDiZhiBo();
						isLoadMore = false;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the request goes out. If the request fails,
						// HANDLER_GETLISTFAIL undoes the increment.
						mCurrentPage++;
						isLoadMore = true;
						creatDiZhiBo();
					}
				});
	}

	private void creatDiZhiBo() {
		JsonObject jsonP = new JsonObject();
		jsonP.addProperty("Type", "1");
		jsonP.addProperty("Page", mCurrentPage + "");
		// Page size is 8 rows.
		jsonP.addProperty("Count", "8");
		jsonP.addProperty("Aid", UserManager.getUserInfo().mAid);
		// Base64.DEFAULT ends its output with a newline, and the substring below drops that last
		// character before the result goes through CommonTools.charAt1.
		String str=android.util.Base64.encodeToString(UserManager.getMyActcode().getBytes(),android.util.Base64.DEFAULT);
		jsonP.addProperty("bcode", CommonTools.charAt1(str.substring(0,str.length()-1)));
		// Results come back through this callback, and every outcome is forwarded to mHandler so
		// that views are only touched in handleMessage. The fragment's tag is passed along with
		// the request.
		GetDataManager.post3(Urls.CmdGet.DISPATCH, jsonP, new IVolleyResponse<DiZhiBoData>() {

			@Override
			public void onResponse(DiZhiBoData response) {
				// A code of 1 means success. Any other code except -1, including a null response,
				// is reported as a failure.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.obj = response;
					msg.what = HANDLER_GETLIST;
					mHandler.sendMessage(msg);
				} else if(response != null && response.getCode()==-1){
					// A -1 code renews the access code, and once it is stored repeats the same
					// request with the current page and flags; a failed renewal counts as a failure.
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatDiZhiBo();
						}
					}, mHandler.obtainMessage(HANDLER_GETLISTFAIL));
				}else{
					mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
			}
		}, DiZhiBoData.class, getTag());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume fetches the first page again and replaces the rows shown.
		mCurrentPage = 1;
		isLoadMore = false;
		creatDiZhiBo();
	}

	/**
	 * The Handler binds to the looper of the thread that constructs the fragment, which is
	 * normally the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETLIST:
				CommonTools.setLoadingVisible(getActivity(), false);
				DiZhiBoData diZhiBoData = ((DiZhiBoData) msg.obj);
				List<DiZhiBoRow> list=new ArrayList<DiZhiBoRow>();
				if (diZhiBoData != null) {
					for (int i=0;i<diZhiBoData.Row.size();i++) {
						// "showall" keeps every row; so does its absence, as these rows carry no
						// status to filter by.
						if(!isShowAll){
							list.add(diZhiBoData.Row.get(i));
						} else {
							list.add(diZhiBoData.Row.get(i));
						}
					}
				}
				// The reply's rows are swapped for the copied list before it is either stored or
				// appended.
				diZhiBoData.Row=list;
				mPullToRefreshListView.onRefreshComplete();
				if (isLoadMore) {
					// Appending needs mDiZhiBoData from an earlier reply that was not a
					// load-more.
					mDiZhiBoData.Row.addAll(list);
				}else{
					mDiZhiBoData = diZhiBoData;
				}
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
				}
				// A fresh load re-sets the adapter, which redraws the list from its first row. A
				// load-more only notifies the adapter, so the scroll position is kept.
				if (!isLoadMore) {
					mPullToRefreshListView.setAdapter(mMyAdapter);
				} else {
					mMyAdapter.notifyDataSetChanged();
				}
				// An empty page ends paging. For example, if page 3 comes back empty, mCurrentPage
				// drops back to 2 and pull-up is turned off, so only a pull-down can load again.
				if (diZhiBoData.Row.size() == 0) {
					if (mCurrentPage > 1) {
						mCurrentPage = mCurrentPage - 1;
					}
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				} else {
					// A page with rows turns on both directions, so a pull-up can request the next
					// page.
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
					mPullToRefreshListView.setMode(Mode.BOTH);
				}
				break;
			case HANDLER_GETLISTFAIL:
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				Toaster.show(getActivity().getString(R.string.neterror));
				// Rolling back makes a retry ask for the same page. Page 1 is never lowered below
				// 1.
				if (mCurrentPage > 1) {
					mCurrentPage = mCurrentPage - 1;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void init() {
		mCurrentPage = 1;
		// The first call shows the loading overlay and fetches directly. Later calls put the list
		// into its refreshing state instead.
		if (!isFirstShow) {
			CommonTools.setLoadingVisible(getActivity(), true);
			creatDiZhiBo();
				isFirstShow = true;
		} else {
			mPullToRefreshListView.setRefreshing();
		}

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports 0 rows until a first successful reply has set mDiZhiBoData.
			return mDiZhiBoData != null && mDiZhiBoData.Row != null ? mDiZhiBoData.Row
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows from mDiZhiBoData by position, so it does not rely on getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// A row layout is inflated only when there is no view to recycle. Its TextViews are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dizhibo_row_select, null);
				mViewHolder = new ViewHolder();
				mViewHolder.phone = (TextView) convertView
						.findViewById(R.id.dizhibo_row_phone);
				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.dizhibo_row_name);
				mViewHolder.city = (TextView) convertView
						.findViewById(R.id.dzb_dizhi_city);
				mViewHolder.detailaddress = (TextView) convertView
						.findViewById(R.id.dzb_dizhi_detailaddress);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.phone.setText(mDiZhiBoData.Row.get(position).Phone);
			mViewHolder.name.setText(mDiZhiBoData.Row.get(position).Name);
			// The view named city shows the row's Province field.
			mViewHolder.city.setText(mDiZhiBoData.Row.get(position).Province);
			mViewHolder.detailaddress.setText(mDiZhiBoData.Row.get(position).DetailAddress);
			return convertView;
		}

	}

	class ViewHolder {
		public TextView phone;
		public TextView menpaihao;
		public TextView name;
		public TextView city;
		public TextView detailaddress;
	}
	
}
