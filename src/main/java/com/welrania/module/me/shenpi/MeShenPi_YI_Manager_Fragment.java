/*
 * Shows a pull-to-refresh list of approval records for the signed-in user, requested eight at a
 * time by page number. creatShenPiList posts the current page and the user's Aid, and its callback
 * forwards either the parsed reply or a failure to mHandler. mHandler then updates mShenPiData,
 * the adapter and the list's pull mode. mCurrentPage and isLoadMore are shared by the refresh
 * listener, onResume, init and the handler: a pull-down or a resume goes back to page 1 and
 * replaces the rows, while a pull-up moves to the next page and appends its rows. The handler
 * moves the page back when a request fails or a page comes back empty.
 */
package com.welrania.module.me.shenpi;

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
import com.welrania.module.me.data.MeShenPi_ManagerData;
import com.welrania.module.me.data.MeShenPi_ManagerRow;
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

public class MeShenPi_YI_Manager_Fragment extends BaseFragment {

	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Page numbers start at 1. A pull-up raises the number before the request is sent, and the
	 * handler lowers it again if that page fails or is empty.
	 */
	private int mCurrentPage = 1;
	private MyAdapter mMyAdapter;
	private MeShenPi_ManagerData mShenPiData;
	/**
	 * Set when a request starts and read when its reply is handled, to choose between appending
	 * and replacing rows.
	 */
	private boolean isLoadMore;
	/**
	 * Lets init show the loading indicator and load directly only on its first call.
	 */
	private boolean isFirstShow;
	private boolean isShowAll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.view_me_shenpi_manager_fragment_yi, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getArguments();
		mPullToRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.view_me_fragment_yi);
		// Only pull-down is allowed until a non-empty page has loaded; the handler then switches
		// the list to both directions.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mCurrentPage = 1;
						creatShenPiList();
						// The flag can be set after the request starts, because the reply reaches
						// mHandler later as a queued message.
						isLoadMore = false;
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, page 1 becomes 2 here, so the request asks for page 2.
						mCurrentPage++;
						isLoadMore = true;
						creatShenPiList();
					}
				});
	}

	/**
	 * 
	 * 网络请求
	 */
	private void creatShenPiList() {
		JsonObject jsonP = new JsonObject();
		jsonP.addProperty("Type", "1");
		// The page goes as a string, so page 2 is sent as "2".
		jsonP.addProperty("Page", mCurrentPage + "");
		jsonP.addProperty("Count", "8");
		jsonP.addProperty("Aid", UserManager.getUserInfo().mAid);
		GetDataManager.post3(Urls.CmdGet.DISPATCH, jsonP,
				new IVolleyResponse<MeShenPi_ManagerData>() {

					@Override
					public void onResponse(MeShenPi_ManagerData response) {
						// Only a reply with code 1 counts as success; a null reply or any other
						// code takes the failure path.
						if (response != null && response.getCode() == 1) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_GETLIST;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
						}

					}

					@Override
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
					}
				}, MeShenPi_ManagerData.class, getTag());
	}

	private final int HANDLER_GETLIST = 1;
	private final int HANDLER_GETLISTFAIL = 2;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETLIST:
				CommonTools.setLoadingVisible(getActivity(), false);
				MeShenPi_ManagerData shenPiData = (MeShenPi_ManagerData) msg.obj;
				// Rows are copied one by one into a new list.
				ArrayList<MeShenPi_ManagerRow> list = new ArrayList<MeShenPi_ManagerRow>();

				if (shenPiData != null) {
					for (int i = 0; i < shenPiData.Row.size(); i++) {
						list.add(shenPiData.Row.get(i));
					}
				}
				// Row is swapped for a fresh copy of the rows, so a later addAll on mShenPiData
				// does not also change this list.
				shenPiData.Row = list;

				mPullToRefreshListView.onRefreshComplete();
				// On a pull-up the new rows are added to the rows already shown; otherwise the
				// reply replaces them.
				if (isLoadMore) {
					mShenPiData.Row.addAll(list);
				} else {
					mShenPiData = shenPiData;
				}
				// One adapter is created and kept; it always reads the current mShenPiData.
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();

				}

				// Replacing rows sets the adapter again so the list rebinds from the start, while
				// appending only tells the list that the data grew.
				if (!isLoadMore) {
					mPullToRefreshListView.setAdapter(mMyAdapter);
				} else {
					mMyAdapter.notifyDataSetChanged();
				}

				// For example, if page 3 comes back empty, mCurrentPage falls back to 2, so the
				// next pull-up asks for page 3 again.
				if (shenPiData.Row.size() == 0) {
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}
					// 设置是否上啦
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				} else {
					// Ends in BOTH mode, which turns on pull-up for the next page.
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
					mPullToRefreshListView.setMode(Mode.BOTH);
				}

				break;

			// For example, a failed request for page 3 drops mCurrentPage to 2, so a retry asks
			// for page 3 again; page 1 is never lowered.
			case HANDLER_GETLISTFAIL:
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				Toaster.show(getActivity().getString(R.string.neterror));
				if (mCurrentPage > 1) {
					mCurrentPage--;
				}
				break;

			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads page 1 and replaces the rows, as a pull-down does.
		mCurrentPage = 1;
		isLoadMore = false;
		creatShenPiList();
	}

	@Override
	public void init() {

		// The first call shows the loading indicator and requests page 1 itself. Later calls hand
		// the work to the list's own refreshing state.
		mCurrentPage = 1;
		if (!isFirstShow) {
			CommonTools.setLoadingVisible(getActivity(), true);
			creatShenPiList();
			isFirstShow = true;
		} else {
			mPullToRefreshListView.setRefreshing();
		}
	}

	/**
	 * Reads rows from mShenPiData by position. The count is 0 until a reply has been stored.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mShenPiData != null) {
				if (mShenPiData.Row != null) {
					return mShenPiData.Row.size();
				} else {
					return 0;
				}
			} else {
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values, so callers must read rows from
			// mShenPiData by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Inflates an item view only when none is being recycled, and keeps its holder in the
			// view's tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_me_shenpi_manager_yi, null);
				mViewHolder = new ViewHolder();
				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.me_shenpi_manager_name);
				mViewHolder.phone = (TextView) convertView
						.findViewById(R.id.me_shenpi_manager_phone);
				mViewHolder.dingDanNumber = (TextView) convertView
						.findViewById(R.id.me_shenpi_manager_danhao);
				mViewHolder.orderTime = (TextView) convertView
						.findViewById(R.id.me_shenpi_manager_gettime);
				convertView.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// The position stays below Row.size() because getCount reports that size.
			mViewHolder.name.setText(mShenPiData.Row.get(position).name);
			mViewHolder.phone.setText(mShenPiData.Row.get(position).phone);
			mViewHolder.dingDanNumber
					.setText(mShenPiData.Row.get(position).dingDanNumber);
			mViewHolder.orderTime
					.setText(mShenPiData.Row.get(position).orderTime);
			return convertView;
		}

	}

	/**
	 * Caches the four text views of one item view so binding can fill them without looking them up
	 * again.
	 */
	class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView orderTime;
		public TextView dingDanNumber;
	}

}
