/*
 * Shows a paged, pull-to-refresh list of rows fetched from the Urls.CmdGet.TAKING endpoint, with a
 * button on each row that opens Evaluate or SearchEvaluate. init() starts the first load, and the
 * pull listeners adjust mCurrentPage and isLoadMore before calling creatDaiFaList().
 * creatDaiFaList() posts the request, and its callback turns the outcome into a message for
 * mHandler. mHandler runs on the thread that created the fragment, where it replaces or appends to
 * mDaiFaData, refreshes MyAdapter and sets the list's pull mode. mCurrentPage, isLoadMore and
 * mDaiFaData are the state these paths share.
 */
package com.welrania.module.main.fragment.fajianfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.fragment.data.DaiFaData;
import com.welrania.module.main.fragment.data.DaiFaDataRow;
import com.welrania.module.main.fragment.shoujianfragment.Evaluate;
import com.welrania.module.main.fragment.shoujianfragment.SearchEvaluate;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DaiFaWeiFragment extends BaseFragment {
	/**
	 * One-based page number sent as "Page"; every failed or empty load-more steps it back so the
	 * next pull asks for the same page again.
	 */
	private int mCurrentPage = 1;
	/**
	 * what codes for mHandler: 10 carries a DaiFaData with rows, 12 carries a response that is
	 * empty or unusable, and 11 carries nothing and means a network error.
	 */
	private final int HANDLER_GETDAIFALIST = 10;
	private final int HANDLER_GETDAIFALIST_NULL = 12;
	private final int HANDLER_GETDAIFALISTFAIL = 11;

	private final String STATUS_WAIT = "1";
	private final String STATUS_JUSHOU = "2";
	private final String STATUS_WENTI = "3";
	private final String STATUS_QIANSHOU = "4";
	private final String STATUS_NOQIANSHOU = "-1";

	private PullToRefreshListView mPullToRefreshListView;
	private DaiFaData mDaiFaData;
	private MyAdapter mMyAdapter;
	/**
	 * True while a pull-up is in flight, so mHandler appends rows to mDaiFaData instead of
	 * replacing it.
	 */
	private boolean isLoadMore;
	/**
	 * Set after the first init(), and later init() calls trigger a refresh instead. In the
	 * empty-result case it also decides whether the "暂无数据" toast is shown.
	 */
	private boolean isFirstShow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kuaididaifa_wei, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullToRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.daifalist_wei);
		// Only pull-down is allowed until a page with rows arrives; mHandler switches the mode to
		// BOTH afterwards.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always restarts from page 1, and mHandler then replaces the
						// list rather than appending to it.
						mCurrentPage = 1;
						creatDaiFaList();
						isLoadMore = false;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the request; if the request fails or comes
						// back empty, mHandler steps it back down.
						mCurrentPage += 1;
						isLoadMore = true;
						creatDaiFaList();
					}
				});

		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
	}

	@SuppressWarnings("unused")
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETDAIFALIST:
				CommonTools.setLoadingVisible(getActivity(), false);
				DaiFaData daiFaData = (DaiFaData) msg.obj;
				mPullToRefreshListView.onRefreshComplete();
				// Load-more adds the new page to the rows already shown; any other load replaces
				// the whole data object, and MyAdapter reads that object at bind time.
				if (isLoadMore) {
					mDaiFaData.Row.addAll(daiFaData.Row);
				} else {
					mDaiFaData = daiFaData;
				}
				// The adapter is created lazily on the first result that is shown, and later
				// results only notify it.
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
					mPullToRefreshListView.setAdapter(mMyAdapter);
				} else {
					mMyAdapter.notifyDataSetChanged();
				}

				// A page with no rows keeps pull-up disabled. For example, if page 3 comes back
				// empty, mCurrentPage drops back to 2 so the next pull-up asks for page 3 again.
				if (daiFaData.Row.size() == 0) {
					if (mCurrentPage > 1) {
						mCurrentPage -= 1;
					}
					mPullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					// Rows were returned, so pull-up is turned on to allow asking for the next
					// page.
					mPullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			case HANDLER_GETDAIFALISTFAIL:
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				Toaster.show(getActivity().getString(R.string.error));
				// Rolls back the increment made in onPullUpToRefresh. The check keeps the page at
				// 1 or above when a first-page load fails.
				if (mCurrentPage > 1) {
					mCurrentPage -= 1;
				}
				break;
			// Reached when the callback gets a null response, a code other than 1 or -1, or code 1
			// with a null Row. msg.obj may therefore be null.
			case HANDLER_GETDAIFALIST_NULL:
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				DaiFaData emptyData = (DaiFaData) msg.obj;
				if (isFirstShow) {
					if (mMyAdapter == null) {
						mMyAdapter = new MyAdapter();
						mPullToRefreshListView.setAdapter(mMyAdapter);
					} else {
						mMyAdapter.notifyDataSetChanged();
					}
					Toaster.show("暂无数据");
				}
				// For a fresh load, the empty response replaces the current data, so the list
				// shrinks to whatever Row that response holds. For load-more, the shown rows are
				// kept and only the page counter is rolled back.
				if (!isLoadMore) {
					mDaiFaData = emptyData;
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					if (mMyAdapter == null) {
						mMyAdapter = new MyAdapter();
						mPullToRefreshListView.setAdapter(mMyAdapter);
					} else {
						mMyAdapter.notifyDataSetChanged();
					}

				} else {
					if (mCurrentPage > 1) {
						mCurrentPage -= 1;
					}
					Toaster.show("没有更多数据了");
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 获取代发货数据
	 */

	private void creatDaiFaList() {
		// Builds the "bcode" value from the Base64 of the user's actcode. Base64.DEFAULT ends its
		// output with a line break, and the substring below drops that last character before it is
		// passed to CommonTools.charAt1.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode()
				.getBytes(), Base64.DEFAULT));
		String trimmed = strBase64.substring(0, strBase64.length() - 1);

		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		params.put("Type", "1");
		params.put("Page", mCurrentPage + "");
		// Each page asks the server for 8 rows; "Type" is fixed at "1" for this list.
		params.put("Count", 8 + "");
		params.put("Aid", UserManager.getUserInfo().mAid);

		GetDataManager.post4(Urls.CmdGet.TAKING,
				params, new IVolleyResponse<DaiFaData>() {
					@Override
					public void onResponse(DaiFaData response) {
						// A response is only treated as data when it is non-null, has code 1 and
						// has a non-null Row, because mHandler reads Row.size() without a null
						// check.
						if (response!=null&&response.getCode() == 1&&response.Row!=null) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_GETDAIFALIST;
							mHandler.sendMessage(msg);
						} else if (response != null && response.getCode() == -1) {
							// Code -1 hands renewActc two things: a Runnable that reruns this same
							// request, and a ready-made empty-result message that carries the
							// response.
							LoginActivity.renewActc(new Runnable() {
								@Override
								public void run() {
									creatDaiFaList();
								}
							}, mHandler.obtainMessage(HANDLER_GETDAIFALIST_NULL, response));
						}else {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_GETDAIFALIST_NULL;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onErrorListener(VolleyError error) {
						// A transport error sends no payload, so the failure case in mHandler only
						// restores the UI and the page number.
						mHandler.sendEmptyMessage(HANDLER_GETDAIFALISTFAIL);
					}
				}, DaiFaData.class, getTag());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void init() {
		mCurrentPage = 1;
		// The first call shows the loading indicator and fetches page 1 directly, or hides the
		// indicator again at once if there is no network. Later calls start the list's own
		// refresh, which runs the pull-down listener.
		if (isFirstShow == false) {
			CommonTools.setLoadingVisible(getActivity(), true);
			if (CommonTools.isNetWorkAvailable()) {
				creatDaiFaList();
			} else {
				CommonTools.setLoadingVisible(getActivity(), false);
				Toaster.show(getActivity().getString(R.string.neterror));
			}
			isFirstShow = true;
		} else {
			mPullToRefreshListView.setRefreshing();
		}
	}

	/**
	 * Reads mDaiFaData at bind and click time, so rows always come from the latest merged data.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while no response has arrived yet or when Row is null, so the list can be
			// bound before any data exists.
			return mDaiFaData != null ? (mDaiFaData.Row != null ? mDaiFaData.Row
					.size() : 0) : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// New row views are inflated once and their child views cached in a ViewHolder tag, so
			// recycled views skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_yizhifu_item, null);
				mViewHolder = new ViewHolder();
				
				mViewHolder.name = (TextView) convertView.findViewById(R.id.yizhifu_name); 
				mViewHolder.phone = (TextView) convertView.findViewById(R.id.yizhifu_phone);
				mViewHolder.time = (TextView) convertView.findViewById(R.id.yizhifu_gettime);
				mViewHolder.status = (TextView) convertView.findViewById(R.id.yizhifu_status);
				mViewHolder.dingnum = (TextView) convertView.findViewById(R.id.yizhifu_danhao);
				mViewHolder.expnum = (TextView) convertView.findViewById(R.id.yizhifu_expnum);
				mViewHolder.address = (TextView) convertView.findViewById(R.id.yizhifu_address);
				mViewHolder.money = (TextView) convertView.findViewById(R.id.yizhifu_money);
				mViewHolder.bt_yizhifu = (Button) convertView.findViewById(R.id.bt_yizhifu);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			 mViewHolder.name.setText(mDaiFaData.Row.get(position).Sname);
			 mViewHolder.phone.setText(mDaiFaData.Row.get(position).Smobile);
			 mViewHolder.time.setText(mDaiFaData.Row.get(position).TakingTime);
			 mViewHolder.dingnum.setText(mDaiFaData.Row.get(position).OrderNum);
			 mViewHolder.expnum.setText(mDaiFaData.Row.get(position).ExpNum);
			 String statu = mDaiFaData.Row.get(position).Leave_statu;//状态
			 // The ptime field is shown as the amount, with "元" appended.
			 String money = mDaiFaData.Row.get(position).ptime;
				 mViewHolder.money.setText(money+"元");
			 mViewHolder.address.setText(mDaiFaData.Row.get(position).Saddress);
			 // The status label is cleared first, so a recycled view does not keep the "物业揽收" text
			 // from an earlier row; only status "2" sets it again.
			 mViewHolder.status.setText("");
			 if (mDaiFaData.Row.get(position).status.equals("2")) {
					mViewHolder.status.setText("物业揽收");
					mViewHolder.status.setTextColor(getResources().getColor(R.color.grayAFAFAF));
				}
			 // Leave_statu chooses the button: "1" opens Evaluate to write a rating and "2" opens
			 // SearchEvaluate to view one. The position is captured here, so the click reads the
			 // row at that index in the current mDaiFaData.
			 if (statu.equals("1")) {//待评价
				 mViewHolder.bt_yizhifu.setText("评价");
				 mViewHolder.bt_yizhifu.setVisibility(View.VISIBLE);
				 mViewHolder.bt_yizhifu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {//点击评价，去评价页面
						Intent intent = new Intent(getActivity(),Evaluate.class);
						intent.putExtra("ExpNum", mDaiFaData.Row.get(position).ExpNum);
						intent.putExtra("Exp", mDaiFaData.Row.get(position).Exp);
						intent.putExtra("Orderid", mDaiFaData.Row.get(position).id);
						Log.i("Orderid", "dai-----"+mDaiFaData.Row.get(position).id);
						intent.putExtra("yizhifu","flagYiZhiFu");
						intent.putExtra("fajianleave", "fajianleave");
						startActivity(intent);
					}
				});
			} else if (statu.equals("2")) {//已评价
				mViewHolder.bt_yizhifu.setText("查看评价");
				mViewHolder.bt_yizhifu.setVisibility(View.VISIBLE);
				mViewHolder.bt_yizhifu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {//点击查看评价，去评价页面
						Intent intent = new Intent(getActivity(),SearchEvaluate.class);
						intent.putExtra("ExpNum", mDaiFaData.Row.get(position).ExpNum);
						intent.putExtra("Exp", mDaiFaData.Row.get(position).Exp);
						intent.putExtra("Orderid", mDaiFaData.Row.get(position).id);
						intent.putExtra("fajianzhifu", "fajianzhifu");
						startActivity(intent);
					}
				});
			}else if(statu.equals("3")){
				// Status "3" hides the button but keeps its space in the layout.
				mViewHolder.bt_yizhifu.setVisibility(View.INVISIBLE);
				}
			return convertView;
		}
	}
	public DaiFaData getJia(){
		DaiFaData daiFaData = new DaiFaData();
		ArrayList<DaiFaDataRow> List = new ArrayList<DaiFaDataRow>();
		for (int i = 0; i < 5; i++) {
		DaiFaDataRow row = new DaiFaDataRow();
		row.TakingTime ="2011-01-01";
		row.Exp ="顺丰快递";
		row.ExpNum ="100389322";
		row.id ="1";
		if (i==0||i==2) {
			row.status="2";
		}else {
			row.status="1";
		}
		List.add(row);
		daiFaData.Row = List;
		}
		return daiFaData;
		
	}
	/**
	 * Caches the child views of one row layout; getView fills every field except id.
	 */
	class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView time;
		public TextView status;
		public TextView address;
		public TextView dingnum;
		public TextView expnum;
		public TextView money;
		public Button bt_yizhifu;
		public TextView id;
		
	}
}
