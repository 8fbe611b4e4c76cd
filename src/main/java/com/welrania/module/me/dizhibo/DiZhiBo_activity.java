/*
 * Shows the user's address book as a list fetched from the server, lets the user filter it by
 * name, and opens an edit screen for a tapped row. creatSelAddress posts the request. A successful
 * reply goes through mHandler, which installs or refreshes MyListAdapter with
 * listSelAddressDetaiInfo. The search box's watcher builds shownList from that full list, and the
 * search button puts the full list back. checkedIndex is shared by the row click listener and each
 * row's radio listener, so only the last chosen position shows as checked.
 */
package com.welrania.module.me.dizhibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.SelAddressDetaiInfo;
import com.welrania.module.me.data.SelAddressInfo;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiZhiBo_activity extends LoadingAct implements
		View.OnClickListener {
	private EditText mClearEditText;// 搜索框
	private Button serachButton;
	private ListView lv;
	private MyListAdapter mMyAdapter;
	private int checkedIndex = -1;// 识别CB的选中位置，首次进入activity默认为 -1
	private String addid;
	private final int HANDLER_LIST = 1;
	private final int HANDLER_LISTFAIL = 2;
	private final int HANDLER_LISTFAIL_NULL = 3;
	/**
	 * A single holder field that getView overwrites for whichever row it is binding, so after each
	 * call it refers only to that row's views.
	 */
	ViewHolder mViewHolder = null;
	List<Integer> selected = new ArrayList<Integer>();
	/**
	 * Holds either the watcher's filtered rows or, after a row tap, the adapter's current list; it
	 * is not a copy of the full list.
	 */
	List<SelAddressDetaiInfo> shownList;
	List<SelAddressDetaiInfo> listSelAddressDetaiInfo = new ArrayList<SelAddressDetaiInfo>();
	SelAddressInfo selAddressInfo = new SelAddressInfo();
	/**
	 * Status of the last tapped row, sent to the edit screen; in the rows 1 shows the "常用" label
	 * and 2 hides it.
	 */
	private int statusZhi=2;
	boolean isselct=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dizhibo_row_select_1);
		// onStart also calls this, so the first showing of the screen sends the request twice.
		creatSelAddress();
		MyTitleView myTitleView = (MyTitleView) findViewById(R.id.dizhibo_ttitle);
		myTitleView.setContent("我的地址薄", true, false, null);
		serachButton = (Button) findViewById(R.id.sousuo_button);

		TextView addButton = (TextView) findViewById(R.id.dzb_dizhi_add);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						DiZhiBo_XinJian.class);
				startActivity(intent);
			}
		});
		lv = (ListView) findViewById(R.id.lv);
		serachButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Undoes what beforeTextChanged did: full list back, button hidden, search box
				// widened to full width; the typed text is left in the box.
				mMyAdapter.setList(listSelAddressDetaiInfo);
				serachButton.setVisibility(View.GONE);
				ViewGroup.LayoutParams lp = mClearEditText.getLayoutParams();
				lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				mClearEditText.setLayoutParams(lp);
			}
		});
		

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			String name;
			String phone;
			String sheng;
			String shi;
			String qu;
			String detailAddress;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The position indexes the list the adapter is showing.
				shownList = mMyAdapter.listSel;
				// Each field goes to DIZhiBo_xiugai as a string extra; status is sent as text,
				// e.g. 1 becomes "1".
				addid = shownList.get(position).getAddId();
				name = shownList.get(position).getName();
				phone = shownList.get(position).getPhone();
				sheng = shownList.get(position).getProvince();
				shi = shownList.get(position).getCity();
				qu = shownList.get(position).getArea();
				detailAddress = shownList.get(position).getAddress();
				statusZhi=shownList.get(position).getStatus();

				Log.i("sssss", statusZhi + "");
				
				Intent intent = new Intent();

				intent.putExtra("phone", phone);
				intent.putExtra("name", name);
				intent.putExtra("sheng", sheng);
				intent.putExtra("shi", shi);
				intent.putExtra("qu", qu);
				intent.putExtra("detailAddress", detailAddress);
				intent.putExtra("statusZhi", statusZhi+"");
				intent.putExtra("addid", addid);
				intent.setClass(DiZhiBo_activity.this,
						DIZhiBo_xiugai.class);
				startActivity(intent);

				// getView sets each radio's view id to its row position, so findViewById(position)
				// finds that row's radio. The old row's child index is its position minus the
				// first visible position, e.g. checkedIndex 7 with first visible 5 gives child 2.
				// A negative index or a null child means the old row is off screen, and getView
				// sets its state when it is drawn again.
				ListView listView = (ListView) parent;
				if (checkedIndex != position) {
					System.out.println("checkedIndex != arg2");

					int childId = checkedIndex - listView.getFirstVisiblePosition(); 
					if (childId >= 0) {
						View item = listView.getChildAt(childId);
						if (item != null) {

							RadioButton rb = (RadioButton) item
									.findViewById(checkedIndex);
							if (rb != null)
								rb.setChecked(false);
						}
					}

					RadioButton rb = (RadioButton) view
							.findViewById(position);
					if (rb != null)
						rb.setChecked(true);

					checkedIndex = position;
				}

			}
		});

		mClearEditText = (EditText) findViewById(R.id.dizhibo_search_record_num);
		mClearEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				isselct=true;
				
			}
			
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Keeps rows whose name contains the typed text, matched case-sensitively by
				// String.contains, e.g. "李" keeps every name holding 李; otherwise the else branch
				// shows the full list.
				String keyword = s.toString();

				shownList = new ArrayList<SelAddressDetaiInfo>();
				// 判断搜索框中是否有值，若是有值做界面刷新 没有值刷新列表
				if (s != null && !s.equals("")) {

					shownList = new ArrayList<SelAddressDetaiInfo>();
					for (int i = 0; i < listSelAddressDetaiInfo.size(); i++) {

						SelAddressDetaiInfo info = listSelAddressDetaiInfo.get(i);
						if (info.getName().contains(keyword)) {
							shownList.add(info);
						}

					}
					
				} else {

					shownList = listSelAddressDetaiInfo;

				}
				// Zero matches still installs the empty list below, so the screen shows no rows
				// along with the toast.
				if(shownList.size()<1){
					
					Toaster.show("没有匹配的联系人");
					Log.i("Toaster", "Toaster");
					
				}
				// The new adapter starts on the full list and is then pointed at shownList, so
				// mMyAdapter.listSel ends up as the filtered rows that onItemClick reads positions
				// from.
				mMyAdapter = new MyListAdapter(getApplicationContext(),
						listSelAddressDetaiInfo);

				lv.setAdapter(mMyAdapter);
				mMyAdapter.setList(shownList);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every edit: shows the search button and shrinks the box to its
				// content so both fit on one line.
				serachButton.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = mClearEditText.getLayoutParams();
				lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

				mClearEditText.setLayoutParams(lp);

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	class ViewHolder {
		public TextView Name;
		public TextView Phone;
		public TextView Province;
		public TextView DetailAddress;
		public RadioButton cbCheck;
		public TextView status;
		public TextView bjzhuangtai;
	}

	class MyListAdapter extends BaseAdapter {

		/**
		 * The rows the adapter draws; setList replaces this reference. A null list gives a count
		 * of zero.
		 */
		List<SelAddressDetaiInfo> listSel = new ArrayList<SelAddressDetaiInfo>();
		Context context;
		private LayoutInflater inflater;

		public MyListAdapter(Context context,
				List<SelAddressDetaiInfo> listSelAddressDetaiInfo) {
			super();
			this.context = context;

			this.listSel = listSelAddressDetaiInfo;

			this.inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			int count = 0;
			if (listSel != null) {

				count = listSel.size();

			}

			return count;

		}

		@Override
		public Object getItem(int position) {

			// List.get throws for a position outside the current list.
			return listSel.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A view is inflated only when none is recycled; the holder is kept in the view's tag
			// so later binds skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dizhibo_row_select,
						null);
				mViewHolder = new ViewHolder();
				mViewHolder.Name = (TextView) convertView
						.findViewById(R.id.dizhibo_row_name);
				mViewHolder.Phone = (TextView) convertView
						.findViewById(R.id.dizhibo_row_phone);
				mViewHolder.Province = (TextView) convertView
						.findViewById(R.id.dzb_dizhi_city);
				mViewHolder.DetailAddress = (TextView) convertView
						.findViewById(R.id.dzb_dizhi_detailaddress);
				mViewHolder.cbCheck = (RadioButton) convertView
						.findViewById(R.id.dzb_checkbox);
				mViewHolder.status = (TextView) convertView
						.findViewById(R.id.dzb_changyong);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			//地址
			mViewHolder.DetailAddress.setText(listSel.get(position).getAddress());
			//省市区
			mViewHolder.Province.setText(listSel.get(position).getProvince()+listSel.get(position).getCity()+listSel.get(position).getArea());
			Log.i("Name", "--------" + listSel.get(position).getName());
			mViewHolder.Name.setText(listSel.get(position).getName());
			
			mViewHolder.Phone.setText(listSel.get(position).getPhone());
			// The numeric status is set first, then replaced by the label for 1 or hidden for 2;
			// any other value keeps the number and whatever visibility the recycled view had.
			mViewHolder.status.setText(""+listSel.get(position).getStatus());
			mViewHolder.bjzhuangtai = (TextView)convertView.findViewById(R.id.dzb_bianji);
			mViewHolder.bjzhuangtai.setVisibility(View.VISIBLE);

			if (listSel.get(position).getStatus()==1) {
				
				mViewHolder.status.setText("常用");
				mViewHolder.status.setBackgroundColor(getResources().getColor(R.color.text0000CD));
				mViewHolder.status.setVisibility(View.VISIBLE);
			}
			else if(listSel.get(position).getStatus()==2){
				
				mViewHolder.status.setVisibility(View.GONE);
			}
			
			//解决Listview嵌套Button后，Button失去焦点和监听器的问题
			mViewHolder.cbCheck.setFocusable(false);
			// The position is used as the view id so that both click handlers can find this row's
			// radio; setChecked restores the check for a recycled view.
			mViewHolder.cbCheck.setId(position);
			mViewHolder.cbCheck.setChecked(position == checkedIndex);
			mViewHolder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// When a radio is checked, the previously checked radio is unchecked if its
					// row is on screen, using the same child index arithmetic as the row click
					// listener, then its id (its position) becomes checkedIndex.
					if (isChecked) {
						if (checkedIndex != -1) {
							{
								int childId = checkedIndex
										- lv.getFirstVisiblePosition();
								if (childId >= 0) {
									View item = lv.getChildAt(childId);
									if (item != null) {
										RadioButton rb = (RadioButton) item
												.findViewById(checkedIndex);
										if (rb != null)
											rb.setChecked(false);
									}
								}

							}

						}
						checkedIndex = buttonView.getId();
					}

				}
			});

			return convertView;
		}

		/**
		 * Points the adapter at another list and redraws; the list is stored as given, not copied.
		 */
		public void setList(List<SelAddressDetaiInfo> listSelAddressDetaiInfo) {
			this.listSel = listSelAddressDetaiInfo;
			notifyDataSetChanged();

		}

	}

	/**
	 * Shows the loading indicator and asks the server for the address rows; the indicator is
	 * hidden in every reply path except code -1, which retries.
	 */
	private void creatSelAddress() {
		CommonTools.setLoadingVisible(DiZhiBo_activity.this, true);

		// Base64.DEFAULT ends its output with a newline, which the substring below drops before
		// CommonTools.charAt1 is applied.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode()
				.getBytes(), Base64.DEFAULT));
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length()-1)));
		params.put("Aid", UserManager.getUserInfo().getAid());
		// The reply is parsed into SelAddressInfo, and the request carries this screen's getTag().
		GetDataManager.post4(Urls.CmdGet.DIZHIBO_SELECT, params,

		new IVolleyResponse<SelAddressInfo>() {

			@Override
			public void onResponse(SelAddressInfo response) {

				// Code 1 hands the result to the main-thread handler. No answer is an error. Code
				// -1 renews the activation code and, once it is stored, requests again. Any other
				// code shows the returned rows and an empty-data message.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_LIST;
					msg.obj = response;
					mHandler.sendMessage(msg);

				} else if (response == null) {
					mHandler.sendEmptyMessage(HANDLER_LISTFAIL);
				} else if (response.getCode()==-1) {
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatSelAddress();
						}
					}, mHandler.obtainMessage(HANDLER_LISTFAIL));
					
				}
				else{
					CommonTools.setLoadingVisible(DiZhiBo_activity.this, false);
					selAddressInfo=response;
					listSelAddressDetaiInfo = selAddressInfo.getRow();
					mMyAdapter = new MyListAdapter(getApplicationContext(),
							listSelAddressDetaiInfo);
					lv.setAdapter(mMyAdapter);
					Toaster.show("暂无数据");

				}
			}

			@Override
			public void onErrorListener(VolleyError error) {

				// A network error ends the same way as a null reply: the indicator is hidden and
				// the error text shown.
				mHandler.sendEmptyMessage(HANDLER_LISTFAIL);

			}

		}, SelAddressInfo.class, getTag());

	}

	/**
	 * Created in a field initializer on the main thread, so its messages are handled on the main
	 * thread, where views can be changed.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case HANDLER_LISTFAIL:
				CommonTools.setLoadingVisible(DiZhiBo_activity.this,
						false);
				Toaster.show(R.string.error);
				break;
			case HANDLER_LIST:

				CommonTools.setLoadingVisible(DiZhiBo_activity.this,
						false);
				selAddressInfo = (SelAddressInfo) msg.obj;
				listSelAddressDetaiInfo = selAddressInfo.getRow();
				
				// Reusing the adapter only swaps its list, which also drops any search filter that
				// was in effect.
				if (mMyAdapter == null) {
					mMyAdapter = new MyListAdapter(getApplicationContext(),
							listSelAddressDetaiInfo);
					lv.setAdapter(mMyAdapter);

				} else {
					mMyAdapter.setList(listSelAddressDetaiInfo);

				}

				break;

			// Only hides the loading indicator, with no message to the user.
			case HANDLER_LISTFAIL_NULL:
				CommonTools.setLoadingVisible(DiZhiBo_activity.this,
						false);
				break;
			}

		};

	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen comes back, e.g. after DiZhiBo_XinJian or DIZhiBo_xiugai
		// returns, so added or edited addresses appear.
		creatSelAddress();

	}

	@Override
	public void onClick(View v) {

	}

}
