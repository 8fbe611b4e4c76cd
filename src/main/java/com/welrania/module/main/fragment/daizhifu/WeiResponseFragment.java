/*
 * Shows a paged pull-to-refresh list of DaiZhiFuData rows fetched from the StayPay command with
 * Type 2, eight rows per page. init and the two pull callbacks set mCurrentPage and isLoadMore and
 * then call creatDaiZhiFuList, whose callback only posts messages to mHandler or hands a retry to
 * renewActc. handleMessage then updates mDaiZhiFuData, the lazily created MyAdapter, the list's
 * pull mode and the page counter. Tapping a row opens SenderDetailsActivity with that row's ExpID
 * and ID.
 */
package com.welrania.module.main.fragment.daizhifu;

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
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.fragment.data.DaiZhiFuData;
import com.welrania.module.main.yuyuefa.SenderDetailsActivity;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class WeiResponseFragment extends BaseFragment{
	private DaiZhiFuData mDaiZhiFuData;
	private MyAdapter mMyAdapter;
	/**
	 * Next page to request, starting at 1. Failures and empty pages step it back by one while it
	 * is above 1, so a later pull-up asks for the same page again.
	 */
	private int mCurrentPage = 1;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * isFirstShow becomes true after init's first run. isLoadMore tells handleMessage whether a
	 * reply appends to Row or replaces mDaiZhiFuData.
	 */
	private boolean  isFirstShow,isLoadMore;
	/**
	 * The what codes for mHandler: a usable page, a network error, and an empty or unusable reply.
	 */
	private final int HANDLER_GETLIST = 1;
	private final int HANDLER_GETLISTFAIL = 2;
	private final int HANDLER_GETLISTFAIL_NODATA = 3;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kuaidi_weiresponse, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is looked up through the activity rather than the inflated view, so its id must
		// be unique across the activity.
		mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.daizhifulist_weiresponse);
		// Pull-up stays off until a non-empty page arrives and handleMessage switches the mode to
		// BOTH.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrentPage = 1;
				creatDaiZhiFuList();
				// Clearing the flag after the call still takes effect in time, because results
				// reach handleMessage through mHandler's queue, which runs only after this
				// callback returns.
				isLoadMore = false;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. For example, from page 2 this asks for
				// page 3, and an empty or failed reply brings mCurrentPage back to 2.
				mCurrentPage++;
				isLoadMore = true;
				creatDaiZhiFuList();
			}
			
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("type","2");
				// The click position is one ahead of the Row index, so position 1 opens Row index
				// 0.
				intent.putExtra("expId",mDaiZhiFuData.Row.get(position-1).getExpID());
				intent.putExtra("order_id",mDaiZhiFuData.Row.get(position-1).getID());
				intent.setClass(getActivity(), SenderDetailsActivity.class);
				startActivity(intent);
			}
		});
	}
	public void onResume() {
		super.onResume();
	}
	@Override
	public void init() {
		// The first call fetches directly behind the loading indicator and hides it again when
		// offline. Later calls start the list's own refresh through setRefreshing.
		mCurrentPage = 1;
		if(!isFirstShow){
			CommonTools.setLoadingVisible(getActivity(), true);
			if (CommonTools.isNetWorkAvailable()) {
				creatDaiZhiFuList();
			} else {
				CommonTools.setLoadingVisible(getActivity(), false);
				mPullToRefreshListView.onRefreshComplete();
				Toaster.show(getActivity().getString(R.string.neterror));
			}
			// This is set even when the device was offline, so the next init goes to
			// setRefreshing.
			isFirstShow=true;
		}else{
			mPullToRefreshListView.setRefreshing();
		}
	}
	
	private void creatDaiZhiFuList() {
        //先base64编码一次,去掉结尾一个字符,再经charAt1生成bcode
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		String trimmed=strBase64.substring(0,strBase64.length()-1);
		Map<String, String> params = new HashMap<String, String>();
		// bcode is rebuilt on every call, so a retry sees whatever actcode UserManager holds at
		// that moment.
		params.put("bcode", CommonTools.charAt1(trimmed));
		params.put("Type",  "2");
		params.put("Page",  mCurrentPage+"");
		// Count fixes the page size at 8.
		params.put("Count", "8");
		params.put("Aid", UserManager.getUserInfo().mAid);
		GetDataManager.post4(
				Urls.CmdGet.StayPay,
				params,new IVolleyResponse<DaiZhiFuData>() {
					@Override
					public void onResponse(DaiZhiFuData response) {
						// Code 1 with a non-null Row counts as success even when Row is empty;
						// handleMessage treats that empty case itself.
						if (response != null && response.getCode()==1 && response.Row != null) {// 请求成功 list添加数据显示
							Message msg=Message.obtain();
							msg.obj=response;
							msg.what=HANDLER_GETLIST;
							mHandler.sendMessage(msg);
						}else if (response != null && response.getCode()==-1) {//重新获取actcode后重试
							// renewActc receives a runnable that reruns this request and a NODATA
							// message from mHandler.
							LoginActivity.renewActc(new Runnable() {
								@Override
								public void run() {
									creatDaiZhiFuList();
								}
							}, mHandler.obtainMessage(HANDLER_GETLISTFAIL_NODATA));
						}else{//没有数据
							// This branch takes a null response, any code other than 1 or -1, and
							// code 1 with a null Row.
							mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL_NODATA);
						}
					}
					@Override
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
					}
		},DaiZhiFuData.class,getTag());
	}

	/**
	 * Binds mDaiZhiFuData.Row. A null data object or a null list shows as an empty list.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mDaiZhiFuData != null && mDaiZhiFuData.Row!=null ?  mDaiZhiFuData.Row.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// Clicks index Row directly, so getItem and getItemId carry no data.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Fresh rows cache their five TextViews in a ViewHolder tag, and recycled rows reuse
			// them.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_daizhifu_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.name=(TextView) convertView.findViewById(R.id.daizhifu_id);
				mViewHolder.phone=(TextView) convertView.findViewById(R.id.daizhifu_phone);
				mViewHolder.getaddress=(TextView) convertView.findViewById(R.id.daizhifu_wuliu);
				mViewHolder.getTime=(TextView) convertView.findViewById(R.id.daizhifu_gettime);
				mViewHolder.id=(TextView) convertView.findViewById(R.id.daizhifu_danhao);
				convertView.setTag(mViewHolder);
			}else{
				 mViewHolder= (ViewHolder) convertView.getTag();
			}
			    
			    // The daizhifu_danhao view shows OrderNum, and daizhifu_wuliu shows Saddress.
			    mViewHolder.id.setText(mDaiZhiFuData.Row.get(position).getOrderNum());
				mViewHolder.name.setText(mDaiZhiFuData.Row.get(position).getSname());
				mViewHolder.phone.setText(mDaiZhiFuData.Row.get(position).getSmobile());
				mViewHolder.getTime.setText(mDaiZhiFuData.Row.get(position).getTakingTime());
				mViewHolder.getaddress.setText(mDaiZhiFuData.Row.get(position).getSaddress());
			return convertView;
		}

	}
	class ViewHolder{
		public TextView id;
		public TextView name;
		public TextView phone;
		public TextView getTime;
		public TextView getaddress;
	}
	
	/**
	 * The Handler binds to the looper of the thread that builds the fragment, and all list and
	 * adapter updates happen here.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETLIST:
				CommonTools.setLoadingVisible(getActivity(), false);
				DaiZhiFuData daiZhiFuData=(DaiZhiFuData) msg.obj;
				mPullToRefreshListView.onRefreshComplete();
				if (isLoadMore) {//加载更多
					// This appends to the rows already held, so an earlier page must have set
					// mDaiZhiFuData.
					mDaiZhiFuData.Row.addAll(daiZhiFuData.Row);
				}else{
					mDaiZhiFuData = daiZhiFuData;
				}
				// The adapter is created on the first result and attached once. Later results only
				// notify it, since it reads mDaiZhiFuData live.
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
					mPullToRefreshListView.setAdapter(mMyAdapter);
				}else{
					mMyAdapter.notifyDataSetChanged();
				}
				// The mode follows the page just received. For example, 0 rows on page 3 puts
				// mCurrentPage back to 2 and turns pull-up off, while any non-empty page, even a
				// short one, enables both directions.
				if (daiZhiFuData.Row.size()==0) {
					if (mCurrentPage>1) {
						mCurrentPage--;
					}
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;	
				case HANDLER_GETLISTFAIL_NODATA:
					CommonTools.setLoadingVisible(getActivity(), false);
					mPullToRefreshListView.onRefreshComplete();
					// The message was sent with sendEmptyMessage, so obj is null here. On a reload
					// this sets mDaiZhiFuData to null and the adapter shows no rows.
					DaiZhiFuData emptyData=(DaiZhiFuData) msg.obj;
					// The "no data" toast appears only once init has run at least once.
					if (isFirstShow) {
						if (mMyAdapter == null) {
							mMyAdapter = new MyAdapter();
							mPullToRefreshListView.setAdapter(mMyAdapter);
						}else{
							mMyAdapter.notifyDataSetChanged();
						}
						Toaster.show("暂无数据");
					}
					// A reload clears the list and disables pull-up. A failed load-more keeps the
					// rows already shown.
					if (!isLoadMore) {
						mDaiZhiFuData = emptyData;
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						if (mMyAdapter == null) {
							mMyAdapter = new MyAdapter();
							mPullToRefreshListView.setAdapter(mMyAdapter);
						}else{
							mMyAdapter.notifyDataSetChanged();
						}
					}else {
						if (mCurrentPage>1) {
							mCurrentPage--;
						}
							Toaster.show("没有更多数据了");
					}
					break;
				// A network error keeps the current rows and only undoes the page advance. On page
				// 1 the counter stays at 1.
				case HANDLER_GETLISTFAIL:
					CommonTools.setLoadingVisible(getActivity(), false);
					mPullToRefreshListView.onRefreshComplete();
					Toaster.show(getActivity().getString(R.string.error));
					if (mCurrentPage>1) {
						mCurrentPage--;
					}
				break;
			}
		}
	};
}
