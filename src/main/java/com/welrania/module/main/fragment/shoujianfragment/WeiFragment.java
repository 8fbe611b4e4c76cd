/*
 * Lists the user's parcels in a pull-to-refresh list, eight per page, and lets the user book a
 * time for some of them. init loads page 1 on its first call, and later calls set the list
 * refreshing; pull-down reloads page 1, and pull-up asks for the next page through
 * creatDaiShouList. Replies reach mHandler, which filters rows by status unless showall is set,
 * then replaces or extends mDaiShouData and lowers mCurrentPage again when a page fails or comes
 * back empty. MyAdapter draws rows straight from mDaiShouData.Row. A row's booking button opens a
 * date popup whose choice is posted to Urls.CmdGet.ORDER, and a successful booking sets the list
 * refreshing.
 */
package com.welrania.module.main.fragment.shoujianfragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.image.ImageLoader;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.fragment.data.DaiShouData;
import com.welrania.module.main.fragment.data.DaiShouDataRow;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.timeview.SelectDatePopwindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 未处理快件
 */
public class WeiFragment extends BaseFragment {

	private PullToRefreshListView mPullToRefreshListView;
	private MyAdapter mMyAdapter;
	private DaiShouData mDaiShouData;
	/**
	 * Taken from the showall argument; when false, mHandler keeps only rows whose status is -1, 0,
	 * 1 or 2.
	 */
	private boolean isShowAll;
	/**
	 * Row index of the booking button last pressed; creatYuYue reads the parcel number at this
	 * index, so it must still point at that row when the date is chosen.
	 */
	private int mCurrentSelectIndex;
	/**
	 * 1-based page sent as Page; it is raised before a pull-up and lowered when that page fails or
	 * is empty, so the next pull-up asks for the same page.
	 */
	private int mCurrentPage = 1;
	/**
	 * True while the pending list request is a pull-up; its reply then appends rows instead of
	 * replacing mDaiShouData.
	 */
	private boolean isLoadMore;
	/**
	 * Set by the first init call, so later calls set the list refreshing instead of showing the
	 * loading indicator.
	 */
	private boolean isFirstShow;
	private final int HANDLER_GETLIST = 1;
	private final int HANDLER_GETLISTFAIL = 2;
	private final int HANDLER_YUYUE = 3;
	private final int HANDLER_YUYUEFAIL = 4;
	private String mSelectTime = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kuaidi_wei, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing showall key reads as false, so rows are filtered.
		isShowAll = getArguments().getBoolean("showall");
		mPullToRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.daishoulist_wei);
		// Only pull-down works until a page with kept rows arrives; mHandler then switches the
		// list to BOTH.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mCurrentPage = 1;
						creatDaiShouList();
						isLoadMore = false;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// For example, if page 2 fails or is empty, the page goes back to 1.
						mCurrentPage++;
						isLoadMore = true;
						creatDaiShouList();
					}
				});

	}

	private void creatDaiShouList() {
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode()
				.getBytes(), Base64.DEFAULT));
		String trimmed = strBase64.substring(0, strBase64.length() - 1);
		Map<String, String> params = new HashMap<>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		params.put("Type", "1");
		params.put("Page", mCurrentPage + "");
		params.put("Count", "8");
		params.put("Aid", UserManager.getUserInfo().mAid);

		GetDataManager.post4(Urls.CmdGet.DISPATCH, params,
				new IVolleyResponse<DaiShouData>() {
					@Override
					public void onResponse(DaiShouData response) {
						// A code-1 reply with a null Row falls to the last branch and is handled
						// as an empty result.
						if (response != null && response.getCode() == 1 && response.Row != null) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_GETLIST;
							mHandler.sendMessage(msg);
						} else if (response != null && response.getCode() == -1) {
							LoginActivity.renewActc(new Runnable() {
								@Override
								public void run() {
									creatDaiShouList();
								}
							}, mHandler.obtainMessage(HANDLER_GETLISTFAIL));
						} else {
							// This branch handles a null reply, a null Row, or any code other than
							// 1 and -1.
							CommonTools.setLoadingVisible(getActivity(),
									false);
							mPullToRefreshListView.onRefreshComplete();
							DaiShouData daiShouData = response;

							// Once init has marked its first load, the adapter is made or
							// refreshed and a no-data toast is shown; on a pull-up the
							// no-more-data toast below shows as well.
							if (isFirstShow) {
								if (mMyAdapter == null) {
									mMyAdapter = new MyAdapter();
									mPullToRefreshListView
											.setAdapter(mMyAdapter);
								} else {
									mMyAdapter.notifyDataSetChanged();
								}
								Toaster.show("暂无数据");
							}

							if (!isLoadMore) {
								// The stored data may become null or lack a Row here; getCount
								// treats both cases as zero rows, and pull-up stays off.
								mDaiShouData = daiShouData;
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								if (mMyAdapter == null) {
									mMyAdapter = new MyAdapter();
									mPullToRefreshListView
											.setAdapter(mMyAdapter);
								} else {
									mMyAdapter.notifyDataSetChanged();
								}
							} else {
								// For example, a failed pull-up of page 3 returns mCurrentPage to
								// 2, so the next pull-up asks for page 3 again.
								if (mCurrentPage > 1) {
									mCurrentPage--;
								}
								Toaster.show("没有更多数据了");
							}

						}
					}

					@Override
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
					}
				}, DaiShouData.class, getTag());

	}

	private void creatYuYue() {
		CommonTools.setLoadingVisible(getActivity(), true);
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode()
				.getBytes(), Base64.DEFAULT));
		String trimmed = strBase64.substring(0, strBase64.length() - 1);
		Map<String, String> params = new HashMap<>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		// The chosen date is wrapped in single quotes before URL encoding.
		params.put("OrderTime", CommonTools.string2UrlCode("'" + mSelectTime
				+ "'"));
		params.put("Eid", mDaiShouData.Row.get(mCurrentSelectIndex).ExpNum);
		params.put("Aid", UserManager.getUserInfo().mAid);
		GetDataManager.post4(Urls.CmdGet.ORDER, params,
				new IVolleyResponse<ResultMessage>() {
					@Override
					public void onResponse(ResultMessage response) {
						if (response != null && response.getCode() == 1) {
							mHandler.sendEmptyMessage(HANDLER_YUYUE);
						} else if (response != null && response.getCode() == -1) {
							LoginActivity.renewActc(new Runnable() {
								@Override
								public void run() {
									creatYuYue();
								}
							}, mHandler.obtainMessage(HANDLER_YUYUEFAIL));
						} else {
							mHandler.sendEmptyMessage(HANDLER_YUYUEFAIL);
						}
					}

					@Override
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_YUYUEFAIL);
					}
				}, ResultMessage.class, getTag());

	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETLIST:
				CommonTools.setLoadingVisible(getActivity(), false);
				DaiShouData daiShouData = (DaiShouData) msg.obj;
				ArrayList<DaiShouDataRow> list = new ArrayList<DaiShouDataRow>();
				if (daiShouData != null) {
					for (int i = 0; i < daiShouData.Row.size(); i++) {
						// With showall set, every row is kept.
						if (!isShowAll) {
							if (daiShouData.Row.get(i).status.equals("-1")
									|| daiShouData.Row.get(i).status
											.equals("0")
									|| daiShouData.Row.get(i).status
											.equals("1")
									|| daiShouData.Row.get(i).status
											.equals("2")) {
								list.add(daiShouData.Row.get(i));
							}
						} else {
							list.add(daiShouData.Row.get(i));
						}
					}
				}
				// The reply's Row becomes the filtered list, so the empty check below counts kept
				// rows, not rows received.
				daiShouData.Row = list;

				mPullToRefreshListView.onRefreshComplete();

				if (isLoadMore) {
					mDaiShouData.Row.addAll(list);
				} else {
					mDaiShouData = daiShouData;
				}

				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
				}
				// A refresh sets the adapter again, which redraws the list from the top; a pull-up
				// only notifies the adapter, so the scroll position stays.
				if (!isLoadMore) {
					mPullToRefreshListView.setAdapter(mMyAdapter);
				} else {
					mMyAdapter.notifyDataSetChanged();
				}

				// A page whose rows are all filtered out counts as empty: for example, page 2 with
				// eight status-3 rows and showall off lowers the page to 1 and turns pull-up off.
				if (daiShouData.Row.size() == 0) {
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}
					mPullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					mPullToRefreshListView
							.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			case HANDLER_GETLISTFAIL:
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				Toaster.show(getActivity().getString(R.string.error));
				if (mCurrentPage > 1) {
					mCurrentPage--;
				}
				break;
			case HANDLER_YUYUE:// 预约成功
				CommonTools.setLoadingVisible(getActivity(), false);
				// After a booking, the list is set refreshing so its rows can be loaded again.
				mPullToRefreshListView.setRefreshing();
				break;
			case HANDLER_YUYUEFAIL:// 预约失败
				CommonTools.setLoadingVisible(getActivity(), false);
				Toaster.show(getActivity().getResources().getString(
						R.string.error));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * getItem and getItemId return null and 0, so row data is read only through mDaiShouData.Row
	 * by position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDaiShouData == null || mDaiShouData.Row == null ? 0
					: mDaiShouData.Row.size();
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
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_daishou_item, null);

				mViewHolder = new ViewHolder();
				mViewHolder.id = (TextView) convertView
						.findViewById(R.id.daishou_id);
				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.daishou_wuliu);
				mViewHolder.time = (TextView) convertView
						.findViewById(R.id.daishou_time);
				mViewHolder.img = (ImageView) convertView
						.findViewById(R.id.daishou_img);
				mViewHolder.getTime = (TextView) convertView
						.findViewById(R.id.daishou_gettime);
				mViewHolder.getaddress = (TextView) convertView
						.findViewById(R.id.daishou_getaddress);

				mViewHolder.kefu = (TextView) convertView
						.findViewById(R.id.daishou_kefu);
				mViewHolder.mYuYueTime = (TextView) convertView
						.findViewById(R.id.daishou_yuyue_time);
				mViewHolder.mYuYue = (Button) convertView
						.findViewById(R.id.daishou_yuyue);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.id.setText(mDaiShouData.Row.get(position).ExpNum);
			mViewHolder.name.setText(mDaiShouData.Row.get(position).Exp);
			mViewHolder.time.setText(mDaiShouData.Row.get(position).Ptime);
			mViewHolder.getTime.setText(mDaiShouData.Row.get(position).Gtime);
			mViewHolder.getaddress
					.setText(mDaiShouData.Row.get(position).address);
			mViewHolder.kefu.setText(mDaiShouData.Row.get(position).Phone);
			mViewHolder.kefu.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG); // 下划线
			// Each bind makes a new listener for this position, so a recycled row dials the number
			// of the row it now shows.
			mViewHolder.kefu.setOnClickListener(new mPhoneClick(position));

			ImageLoader.getInstance(getActivity()).displayImage(
					mDaiShouData.Row.get(position).MoUrl, mViewHolder.img,
					null, true);

			// A null or empty OrderTime shows the R.string.ziti text in place of a time.
			if (mDaiShouData.Row.get(position).OrderTime == null
					|| mDaiShouData.Row.get(position).OrderTime.equals("")) {
				mViewHolder.mYuYueTime.setText(getString(R.string.ziti));
			} else {
				mViewHolder.mYuYueTime.setText(mDaiShouData.Row.get(position).OrderTime);
			}

			// Booking is offered only for statuses 1, -1 and 0; status 2 rows pass the filter but
			// get a disabled gray button.
			if (mDaiShouData.Row.get(position).status.equals("1")
					|| mDaiShouData.Row.get(position).status.equals("-1")
					|| mDaiShouData.Row.get(position).status.equals("0")) {
				mViewHolder.mYuYue.setEnabled(true);
				mViewHolder.mYuYue.setTag(position + "");
				mViewHolder.mYuYue.setOnClickListener(mOnClickListener);
				mViewHolder.mYuYue
						.setBackgroundResource(R.drawable.small_red_btn_background);
			} else {
				mViewHolder.mYuYue.setEnabled(false);
				mViewHolder.mYuYue
						.setBackgroundResource(R.drawable.small_gray_btn_background);
			}

			return convertView;
		}
	}

	class ViewHolder {
		public TextView id;
		public TextView name;
		public TextView time;
		public ImageView img;
		public TextView getTime;
		public TextView getaddress;
		public TextView kefu;
		public Button mYuYue;
		public TextView mYuYueTime;
	}

	class mPhoneClick implements View.OnClickListener {
		private int mPosition;

		public mPhoneClick(int position) {
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// ACTION_CALL dials at once and needs the CALL_PHONE permission; the number is read
			// from the row when the click happens.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ mDaiShouData.Row.get(mPosition).Phone));
			startActivity(intent);
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The index is stored before the popup opens because creatYuYue, run from the date
			// callback, reads it.
			int position = Integer.parseInt((String) v.getTag());
			mCurrentSelectIndex = position;
			showDialog();

		}
	};

	public void showDialog() {
		SelectDatePopwindow popwindow = new SelectDatePopwindow(
				getActivity(),
				new SelectDatePopwindow.IOnDateChangeListener() {

					@Override
					public void onDateChange(String date) {
						mSelectTime = date;
						creatYuYue();
					}
				}, "");
		popwindow.showAtLocation(getActivity().getWindow()
				.getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void init() {
		mCurrentPage = 1;
		if (!isFirstShow) {
			CommonTools.setLoadingVisible(getActivity(), true);
			// With no network no request is made, but isFirstShow is still set, so the next init
			// goes through the list's refresh state.
			if (CommonTools.isNetWorkAvailable()) {
				creatDaiShouList();
			} else {
				CommonTools.setLoadingVisible(getActivity(), false);
				Toaster.show(getActivity().getString(R.string.neterror));
			}
			isFirstShow = true;
		} else {
			mPullToRefreshListView.setRefreshing();
		}
	}

}
