/*
 * Shows the user's saved contact addresses loaded from the server, lets them filter the list by
 * name, and reacts to a tapped row according to the mode in flag. In mode "1" the tapped entry
 * goes back to the caller as the activity result; in mode "2" it opens the edit screen.
 * creatSelAddress posts the request, and its callback sends a message to mHandler, which creates
 * or refreshes MyListAdapter. judgeFlag installs the row click listener for the current mode. flag
 * is shared by judgeFlag and getView, and checkedIndex is shared by every row's radio button to
 * keep a single choice.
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
import com.welrania.module.me.data.DiZhiBoData;
import com.welrania.module.me.data.DiZhiBoRow;
import com.welrania.module.me.data.SelAddressDetaiInfo;
import com.welrania.module.me.data.SelAddressInfo;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Logg;
import com.welrania.tools.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The caller must pass a "flag" extra of "1" or "2", because judgeFlag and getView call
 * flag.equals without a null check.
 */
public class DiZhiBo_Xuanze extends LoadingAct implements View.OnClickListener {
	Button bianji;
	Button wancheng;
	private EditText mClearEditText;
	ListView lv;
	private DiZhiBoData mDiZhiBoData;
	ArrayList<DiZhiBoRow> list;
	private int Changyongstatus = 1;
	/**
	 * Holds the list position of the row whose radio button is checked, or -1 while no row is
	 * checked.
	 */
	private int checkedIndex = -1;
	private String flag;
	private String seladdress;
	private String selName;
	private String addid;
	private String selPhone;
	private String selProvince;
	private String selCity;
	private String selArea;
	private String selStatus;
	/**
	 * Of these codes, mHandler handles only HANDLER_LISTSUCESS, HANDLER_ERROR and
	 * HANDLER_LISTFAILS.
	 */
	private final int HANDLER_LIST = 1;
	private final int HANDLER_LISTFAIL = 2;
	private final int HANDLER_UNBIND = 3;
	private final int HANDLER_ERROR = 4;
	private final int HANDLER_SET_SUCCESS = 1;
	private final int HANDLER_SET_FAIL = 2;
	private final int HANDLER_LISTSUCESS = 5;
	private final int HANDLER_LISTFAILS = 6;
	ViewHolder mViewHolder = null;
	List<Integer> selected = new ArrayList<Integer>();
	int type = 0;
	private String sheng;
	private String shi;
	private String qu;
	private String shengshiqu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dizhibo_row_select_xuanze);
		// onResume loads the list again, so entries added or edited on the create and edit screens
		// show up when the user returns here.
		creatSelAddress();

		flag = getIntent().getStringExtra("flag");
		Button qiuxiao = (Button) findViewById(R.id.title_backtitle_backs);

		bianji = (Button) findViewById(R.id.title_messagetitle_bianji);
		wancheng = (Button) findViewById(R.id.title_messagetitle_wancheng);
		TextView tv_content = (TextView) findViewById(R.id.title_contenttitle_content);
		tv_content.setText("选择联系人");
		lv = (ListView) findViewById(R.id.lv);

		// The listener set here looks up mMyAdapter.listSel only when a row is tapped, so it still
		// works once the adapter is created after the data loads.
		judgeFlag();

		qiuxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Switches to edit mode: it sets flag to "2", redraws the rows so the edit marker appears,
		// and swaps in the edit click listener.
		bianji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				bianji.setVisibility(View.GONE);
				wancheng.setVisibility(View.VISIBLE);
				flag = "2";
				if (mMyAdapter != null)
					mMyAdapter.notifyDataSetChanged();
				judgeFlag();
			}
		});

		// Switches back to pick mode, hiding the edit marker and restoring the listener that
		// returns a result.
		wancheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bianji.setVisibility(View.VISIBLE);
				wancheng.setVisibility(View.GONE);
				flag = "1";
				if (mMyAdapter != null)
					mMyAdapter.notifyDataSetChanged();
				judgeFlag();
			}
		});
		TextView dizhi_add = (TextView) findViewById(R.id.dzb_dizhi_add);
		// Opens the screen for a new address without waiting for a result; the new entry appears
		// through the reload in onResume.
		dizhi_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), DiZhiBo_XinJian.class);

				startActivity(intent);

			}
		});

		mClearEditText = (EditText) findViewById(R.id.dizhibo_search_record_num);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

				// Keeps the entries whose name contains the typed text as a case-sensitive
				// substring. For example, "张" keeps both "张三" and "小张". An empty keyword ends with
				// every entry shown, since every name contains the empty string.
				String keyword = s.toString();
				List<SelAddressDetaiInfo> shownList = new ArrayList<SelAddressDetaiInfo>();
				Log.i("aas", "aa:" + listSelAddressDetaiInfo.size());
				if (s != null && !s.equals("")) {
					shownList = new ArrayList<SelAddressDetaiInfo>();
					for (int i1 = 0; i1 < listSelAddressDetaiInfo.size(); i1++) {

						SelAddressDetaiInfo info = listSelAddressDetaiInfo
								.get(i1);
						Log.i("ppsppspps", "pp:" + info.getName());
						if (info.getName().contains(keyword)) {
							shownList.add(info);

						}
					}

				} else {
					shownList = listSelAddressDetaiInfo;

				}
				// 用处理之后的数据替换原来的数据源
				if (shownList.size() < 1) {
					Toaster.show("没有匹配的联系人");

				}
				Log.i("we", "we:" + shownList.size());
				// Before the first response there is no adapter, so typing has no effect on the
				// list.
				if (mMyAdapter != null)
					mMyAdapter.setList(shownList);

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});

	}

	@Override
	protected void onResume() {
		creatSelAddress();
		judgeFlag();
		Log.d("GuoAoLog", flag + "resume");
		super.onResume();
	}

	void judgeFlag() {
		// Pick mode. position indexes the adapter's current list, which may be filtered, so the
		// returned entry matches the row the user tapped.
		if (flag.equals("1")) {
			Logg.d(flag);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {

					String selName = mMyAdapter.listSel.get(position).getName();
					String selPhone = mMyAdapter.listSel.get(position).getPhone();
					// Province, city and area are joined with no separator. For example, "广东" +
					// "深圳" + "南山" gives "广东深圳南山", which is sent as "address".
					String shengshiqu = mMyAdapter.listSel.get(position).getProvince()
							+ mMyAdapter.listSel.get(position).getCity()
							+ mMyAdapter.listSel.get(position).getArea();
					String detailAddress = mMyAdapter.listSel.get(position).getAddress();

					addid = mMyAdapter.listSel.get(position).getAddId();
					Intent intent = new Intent();
					intent.putExtra("name", selName);
					intent.putExtra("phone", selPhone);

					intent.putExtra("address", shengshiqu);
					intent.putExtra("addid", addid);
					intent.putExtra("detailAddress", detailAddress);

					// Result code 0 equals Activity.RESULT_CANCELED, so the caller has to read the
					// extras without relying on RESULT_OK.
					setResult(0, intent);
					finish();
				}
			});

		}
		// Edit mode sends the address parts separately, with the status as a string, and this
		// screen stays open underneath the edit screen.
		if (flag.equals("2")) {
			Logg.d(flag);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					String selPhone = mMyAdapter.listSel.get(position).getPhone();

					String selName = mMyAdapter.listSel.get(position).getName();
					String sheng = mMyAdapter.listSel.get(position).getProvince();
					String shi = mMyAdapter.listSel.get(position).getCity();
					String qu = mMyAdapter.listSel.get(position).getArea();
					String detailAddress = mMyAdapter.listSel.get(position).getAddress();
					String addid = mMyAdapter.listSel.get(position).getAddId();
					int status = mMyAdapter.listSel.get(position).getStatus();

					Intent intent = new Intent();
					intent.putExtra("addid", addid);
					intent.putExtra("name", selName);
					intent.putExtra("phone", selPhone);
					intent.putExtra("sheng", sheng);
					intent.putExtra("shi", shi);
					intent.putExtra("qu", qu);
					intent.putExtra("statusZhi", String.valueOf(status));
					intent.putExtra("detailAddress", detailAddress);

					intent.setClass(DiZhiBo_Xuanze.this, DIZhiBo_xiugai.class);

					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Shows the loading indicator, which every response branch or the handler hides again.
	 */
	private void creatSelAddress() {
		CommonTools.setLoadingVisible(this, true);
		// Base64.DEFAULT ends its output with a line break, and the substring below drops that
		// last character before charAt1 is applied.
		String strBase64 = new String(Base64.encode((UserManager.getMyActcode()
				.getBytes()), Base64.DEFAULT));
		Map<String, String> params = new HashMap<String, String>();

		params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length() - 1)));
		params.put("Aid", UserManager.getUserInfo().getAid());
		GetDataManager.post4(Urls.CmdGet.DIZHIBO_SELECT, params,
				new IVolleyResponse<SelAddressInfo>() {

					public void onResponse(SelAddressInfo response) {
						// Code 1 is success, and the response is handed to mHandler inside a
						// message.
						if (null != response && response.getCode()==1) {
							Message msg = Message.obtain();
							msg.what = HANDLER_LISTSUCESS;

							msg.obj = response;
							mHandler.sendMessage(msg);

						}else if(response == null){
							mHandler.sendEmptyMessage(HANDLER_LISTFAILS);
						}else if(response.getCode()==-1){
							//重登
							LoginActivity.renewActc(new Runnable() {
								@Override
								public void run() {
									creatSelAddress();
								}
							}, mHandler.obtainMessage(HANDLER_LISTFAILS));
							
							
						} else {
							CommonTools.setLoadingVisible(DiZhiBo_Xuanze.this,
									false);
							selAddressInfo = response;
							listSelAddressDetaiInfo = selAddressInfo.getRow();
							mMyAdapter = new MyListAdapter(
									getApplicationContext(),
									listSelAddressDetaiInfo);
							lv.setAdapter(mMyAdapter);
							Toaster.show("暂无数据");

						}

					};

					// A network error goes through the same failure message as a null response.
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_LISTFAILS);
					};
				}, SelAddressInfo.class, getTag());
	}
	private MyListAdapter mMyAdapter;
	List<SelAddressDetaiInfo> listSelAddressDetaiInfo = new ArrayList<SelAddressDetaiInfo>();
	SelAddressInfo selAddressInfo = new SelAddressInfo();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread where it can touch the list view.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLER_LISTSUCESS:
				CommonTools.setLoadingVisible(DiZhiBo_Xuanze.this, false);
				selAddressInfo = (SelAddressInfo) msg.obj;

				// Each pass overwrites the same fields, so afterwards they hold the last row's
				// values; with no rows they keep their old values.
				for (int i = 0; i < selAddressInfo.Row.size(); i++) {
					addid = selAddressInfo.getRow().get(i).getAddId();
					selName = selAddressInfo.getRow().get(i).getName();
					selPhone = selAddressInfo.getRow().get(i).getPhone();
					selProvince = selAddressInfo.getRow().get(i).getProvince();
					selCity = selAddressInfo.getRow().get(i).getCity();
					selArea = selAddressInfo.getRow().get(i).getArea();
					seladdress = selAddressInfo.getRow().get(i).getAddress();

				}
				listSelAddressDetaiInfo = selAddressInfo.getRow();
				// The first success creates the adapter. Later reloads replace its whole list, so
				// every row is shown again even if the search box still holds text.
				if (mMyAdapter == null) {
					mMyAdapter = new MyListAdapter(getApplicationContext(),
							listSelAddressDetaiInfo);
					lv.setAdapter(mMyAdapter);
				} else {
					mMyAdapter.setList(listSelAddressDetaiInfo);

				}

				break;
			case HANDLER_ERROR:
				CommonTools.setLoadingVisible(DiZhiBo_Xuanze.this, false);
				Toaster.show(R.string.error);

				break;
			case HANDLER_LISTFAILS:
				CommonTools.setLoadingVisible(DiZhiBo_Xuanze.this, false);
				Toaster.show(R.string.error);

				break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Keeps a reference to the list it is given, not a copy. Filtering and reloads replace that
	 * reference through setList.
	 */
	class MyListAdapter extends BaseAdapter {
		Context context;
		List<SelAddressDetaiInfo> listSel = new ArrayList<SelAddressDetaiInfo>();

		private LayoutInflater inflater;

		public MyListAdapter(Context context, List<SelAddressDetaiInfo> list) {
			super();
			this.context = context;
			this.listSel = list;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {

			return listSel.size();
		}

		@Override
		public Object getItem(int position) {

			return listSel.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when none is offered, and its child
			// views are cached in a ViewHolder stored as the view's tag.
			if (null == convertView) {
				Log.e("MainActivity", "position1 = " + position);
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
				mViewHolder.bjzhuangtai = (TextView) convertView
						.findViewById(R.id.dzb_bianji);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();

			}
			mViewHolder.DetailAddress.setText(listSel.get(position)
					.getAddress());
			mViewHolder.Province.setText(listSel.get(position)
					.getProvince()
					+ listSel.get(position).getCity()
					+ listSel.get(position).getArea());
			mViewHolder.Name.setText(listSel.get(position).getName());
			mViewHolder.Phone.setText(listSel.get(position)
					.getPhone());
			// The edit marker shows only in mode "2"; the bianji and wancheng buttons trigger a
			// redraw so this check runs again.
			if (flag.equals("2")) {
				mViewHolder.bjzhuangtai.setVisibility(View.VISIBLE);

			} else if (flag.equals("1")) {
				mViewHolder.bjzhuangtai.setVisibility(View.GONE);

			}

			// Status 2 hides the tag, and status 1 shows it labelled "常用".
			if (listSel.get(position).getStatus() == 2) {
				mViewHolder.status.setVisibility(View.GONE);

			} else if (listSel.get(position).getStatus() == 1) {
				mViewHolder.status.setText("常用");
				mViewHolder.status.setBackgroundColor(getResources().getColor(
						R.color.text0000CD));
				mViewHolder.status.setVisibility(View.VISIBLE);
			}

			// Without focus the radio button does not take the row's touch, so the list view's
			// item click listener still fires.
			mViewHolder.cbCheck.setFocusable(false);

			// the radio button's id is its row position, used to find it again below
			mViewHolder.cbCheck.setId(position);
			// Recycled views carry the old checked state, so each bind sets it again from
			// checkedIndex.
			mViewHolder.cbCheck.setChecked(position == checkedIndex);

			mViewHolder.cbCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Keeps a single choice by unchecking the previous row's button if
							// that row is on screen. The child index is checkedIndex minus the
							// first visible position: with row 7 checked and row 5 at the top, it
							// is child 2. Rows off screen are reset by the setChecked call above
							// when they are bound again.
							if (isChecked) {
								if (checkedIndex != -1) {
									int childId = checkedIndex
											- lv.getFirstVisiblePosition();
									if (childId >= 0) {
										View item = lv.getChildAt(childId);
										if (null != item) {
											RadioButton rb = (RadioButton) item
													.findViewById(checkedIndex);
											if (null != rb) {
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
		 * Replaces the data reference and redraws. Item click positions then refer to this new
		 * list.
		 */
		public void setList(List<SelAddressDetaiInfo> list) {
			listSel = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views so getView does not search for them on every bind. The
	 * activity-level mViewHolder field is reused for whichever row is being bound.
	 */
	class ViewHolder {

		public TextView Name;
		public TextView Phone;
		public TextView Province;
		public TextView DetailAddress;

		public RadioButton cbCheck;
		public TextView status;
		public TextView bjzhuangtai;

	}
}
