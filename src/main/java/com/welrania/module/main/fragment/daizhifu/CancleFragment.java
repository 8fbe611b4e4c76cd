/*
 * Shows a paged list of orders fetched with the StayPay command and Type 3, inside a
 * pull-to-refresh list. init or a pull gesture calls creatDaiZhiFuList, and its network callback
 * only posts a message. mHandler then merges the page into mDaiZhiFuData and updates MyAdapter,
 * which reads its rows straight from that field. The gesture listener and the handler share
 * mCurrentPage and isLoadMore: pull-down restarts at page 1 and replaces the data, and pull-up
 * moves to the next page and appends to it. A page that fails or comes back empty sets the page
 * number back by one.
 */
package com.welrania.module.main.fragment.daizhifu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.fragment.data.DaiZhiFuData;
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

import java.util.HashMap;
import java.util.Map;

public class CancleFragment extends BaseFragment {

	private PullToRefreshListView mPullToRefreshListView;

	private MyAdapter mMyAdapter;

	/**
	 * 1-based number sent as Page. It goes up before a pull-up request and comes down again when
	 * that page fails or is empty, so the next pull-up asks for the same page.
	 */
	private int mCurrentPage = 1;
	private boolean isLoadMore;// 是否加载更多

	/**
	 * init sets this on its first call. Later init calls refresh through the widget instead, and
	 * the no-data branch shows its toast only once this is true.
	 */
	private boolean isFirstShow;

	/**
	 * The rows on screen. A fresh load replaces them, load-more appends to them, and a fresh load
	 * with no data sets this to the message's obj, which is null for empty messages.
	 */
	private DaiZhiFuData mDaiZhiFuData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kuaidi_cancle, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looks up the list in the activity's view tree, not in the view returned by onCreateView,
		// so it finds whichever attached view has this id.
		mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(
				R.id.daizhifulist_cancle);
		// Pull-up stays off until a page with rows arrives, so load-more never runs before
		// mDaiZhiFuData holds a list.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Going back to page 1 and clearing isLoadMore makes the handler replace
						// mDaiZhiFuData instead of appending to it.
						mCurrentPage = 1;
						creatDaiZhiFuList();
						isLoadMore = false;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page goes up before the request so that Page carries the next
						// number. For example, 1 becomes 2, and if page 2 is empty the handler
						// brings it back to 1.
						mCurrentPage++;
						isLoadMore = true;
						creatDaiZhiFuList();
					}
				});

	}

	private void creatDaiZhiFuList() {

		// bcode is the activation code in Base64, with its last character dropped and then passed
		// through CommonTools.charAt1.
		String actcode =UserManager.getMyActcode().toString();
		byte[] bytes=actcode.getBytes(); //将字符串解析成bytes[]，转换成Base64编码
		String bcode = new String(Base64.encode(bytes, Base64.DEFAULT));// 将Base64编码后的数组转换成字符串
		// 去掉编码末尾的换行符
		String trimmed=bcode.substring(0, bcode.length()-1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		// Count asks for 8 rows per page, and Page comes from mCurrentPage.
		params.put("Type", "3");
		params.put("Page", mCurrentPage + "");
		params.put("Count", "8" );
		params.put("Aid", UserManager.getUserInfo().mAid);
		// Both callbacks only post to mHandler, so the fields and the list change only inside
		// handleMessage.
		GetDataManager.post4(Urls.CmdGet.StayPay, params,
				new IVolleyResponse<DaiZhiFuData>() {
					@Override
					public void onResponse(DaiZhiFuData response) {
						// Success needs code 1 and a non-null Row. A code-1 response whose Row is
						// null goes to the no-data branch.
						if (response != null && response.getCode() ==1 && response.Row != null) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_GETLIST;
							mHandler.sendMessage(msg);
						} else if (response != null && response.getCode()==-1) {
							// Code -1 renews the activation code, then repeats this request for
							// the same page once the new code is stored.
							LoginActivity.renewActc(new Runnable() {
								@Override
								public void run() {
									creatDaiZhiFuList();
								}
							}, mHandler.obtainMessage(HANDLER_GETLISTFAIL_NODATA));
						}else {
							// sendEmptyMessage leaves obj null, so a fresh load that reaches this
							// point empties the list.
							mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL_NODATA);
						}

					}

					@Override
					public void onErrorListener(VolleyError error) {
						// A transport error toasts and rolls the page back, but it keeps the rows
						// already shown.
						mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);

					}
				}, DaiZhiFuData.class, getTag());
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The adapter keeps no data of its own. Each call reads mDaiZhiFuData, so notifyDataSetChanged
	 * after that field changes is enough to redraw.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null mDaiZhiFuData or a null Row counts as zero rows, and that is how the no-data
			// branch shows an empty list.
			return mDaiZhiFuData == null||mDaiZhiFuData.Row==null?0:mDaiZhiFuData.Row.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are reached by position in mDaiZhiFuData.Row, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder mViewHolder = null;
			// Views are inflated and looked up only for new rows. Recycled rows get their holder
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_daizhifu_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.daizhifu_id);
				mViewHolder.phone = (TextView) convertView
						.findViewById(R.id.daizhifu_phone);
				mViewHolder.getaddress = (TextView) convertView
						.findViewById(R.id.daizhifu_wuliu);
				mViewHolder.getTime = (TextView) convertView
						.findViewById(R.id.daizhifu_gettime);
				mViewHolder.id = (TextView) convertView
						.findViewById(R.id.daizhifu_danhao);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// The view held as id shows the order number and the one held as name shows the sender
			// name, whatever the field names suggest.
			mViewHolder.id.setText(mDaiZhiFuData.Row.get(position).getOrderNum());
			mViewHolder.name.setText(mDaiZhiFuData.Row.get(position).getSname());
			mViewHolder.phone.setText(mDaiZhiFuData.Row.get(position).getSmobile());
			mViewHolder.getTime
					.setText(mDaiZhiFuData.Row.get(position).getTakingTime());
			mViewHolder.getaddress.setText(mDaiZhiFuData.Row.get(position)
					.getSaddress());
			return convertView;
		}

	}

	class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView getaddress;
		public TextView getTime;
		public TextView id;

	}

	/**
	 * Values of msg.what that the callbacks send and mHandler switches on.
	 */
	private final int HANDLER_GETLIST = 1;// 获取列表成功
	private final int HANDLER_GETLISTFAIL = 2;// 获取列表失败
	private final int HANDLER_GETLISTFAIL_NODATA = 3;// 获取列表无数据


	@Override
	public void init() {
		mCurrentPage = 1;

		// Only the first call sends the request itself. isFirstShow is set even when the network
		// is down, so the next call goes through setRefreshing.
		if (!isFirstShow) {
			CommonTools.setLoadingVisible(getActivity(), true);
			if (CommonTools.isNetWorkAvailable()) {
				creatDaiZhiFuList();

			} else {
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				Toaster.show(getActivity().getString(R.string.neterror));
			}
			isFirstShow = true;
		} else {
			// The library reports setRefreshing to the pull-down listener, which reloads from page
			// 1.
			mPullToRefreshListView.setRefreshing();
		}

	}

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that creates the
	 * fragment.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETLIST:
				CommonTools.setLoadingVisible(getActivity(), false);
				DaiZhiFuData daiZhiFuData = (DaiZhiFuData) msg.obj;
				mPullToRefreshListView.onRefreshComplete();
				// Appending needs mDaiZhiFuData from an earlier page. Pull-up is only enabled after
				// such a page arrived.
				if (isLoadMore) {
					// Page 2 with 8 rows added to the 8 rows of page 1 gives a count of 16.
					mDaiZhiFuData.Row.addAll(daiZhiFuData.Row);
				} else {
					mDaiZhiFuData = daiZhiFuData;
				}
				// The first successful page creates and binds the adapter, and later pages only
				// notify it.
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
					mPullToRefreshListView.setAdapter(mMyAdapter);
				} else {
					mMyAdapter.notifyDataSetChanged();
				}
				// An empty page sets the page number back and turns pull-up off. A page with rows
				// turns both directions on.
				if (daiZhiFuData.Row.size() == 0) {
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(Mode.BOTH);
				}

				break;
			case HANDLER_GETLISTFAIL:
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				Toaster.show( getActivity().getString(
						R.string.error));
				if (mCurrentPage > 1) {
					mCurrentPage--;
				}
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
					mPullToRefreshListView.setAdapter(mMyAdapter);
				} else {
					mMyAdapter.notifyDataSetChanged();
				}

				break;
			case HANDLER_GETLISTFAIL_NODATA:
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				// This is null when the message came from sendEmptyMessage.
				DaiZhiFuData emptyData = (DaiZhiFuData) msg.obj;

				if (isFirstShow) {
					if (mMyAdapter == null) {
						mMyAdapter = new MyAdapter();
						mPullToRefreshListView.setAdapter(mMyAdapter);
					} else {
						mMyAdapter.notifyDataSetChanged();
					}
					Toaster.show( "暂无数据");
				}

				// A fresh load clears the list and turns pull-up off. A load-more keeps the rows,
				// sets the page back and says there is no more data.
				if(!isLoadMore){
					mDaiZhiFuData = emptyData;
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
					if (mMyAdapter == null) {
						mMyAdapter = new MyAdapter();
						mPullToRefreshListView.setAdapter(mMyAdapter);
					} else {
						mMyAdapter.notifyDataSetChanged();
					}
				}else{
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}
					Toaster.show( "没有更多数据了");
				}

				break;

			default:
				break;
			}

		}
	};

}
