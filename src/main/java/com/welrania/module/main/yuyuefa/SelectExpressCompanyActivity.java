/*
 * Lets the user pick a courier company from a server list and then place an order. onCreate reads
 * the shouFSID, FaJianId, ShouJianId and BeiZhu extras, starts the company-list request and builds
 * the views. The list response goes through mHandler into selectExpInfo, and SelectExpressAdapter
 * then redraws from it. Tapping a row marks its radio and records expId. Ticking the terms
 * checkbox lets the confirm button call RequestPutOrder. A successful order shows a dialog whose
 * confirm button opens SenderDetailsActivity with the new order id and closes this screen.
 */
package com.welrania.module.main.yuyuefa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.PutOrderInfo;
import com.welrania.entity.SelectExpDetailInfo;
import com.welrania.entity.SelectExpInfo;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.yuyuefa.image.DisPlayPicActivity;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyDialog;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class SelectExpressCompanyActivity extends LoadingAct implements OnClickListener{

	MyTitleView myTitleView;
	private TextView tv_tiaokuandetail;
	private String tempSelected;
	private CheckBox cb_tiaokuan;
	private Button btn_ensureorder;
	private ListView mylist;
	private SelectExpressAdapter expressAdapter;//select express company adapter
	/**
	 * Holds the company list from the last successful list request. It is null until mHandler
	 * stores a response, and until then the adapter reports zero rows.
	 */
	private SelectExpInfo selectExpInfo;
	/**
	 * The first four come from Intent extras in onCreate, and orderId comes from the order
	 * response. expId comes from the tapped row and stays null until a row with a title is tapped,
	 * which onClick checks.
	 */
	private String shouFSID,faJianId,shouJianId,content,orderId,expId;
	/**
	 * exprePrices holds getName of the selected row, and exprePrice is the price view of the row
	 * that was tapped.
	 */
	private String exprePrices;
	private TextView exprePrice;
	/**
	 * Adapter position of the row whose radio is marked; -1 means none. With -1 the first tap
	 * always differs from it, and the computed child index is negative, so no old radio is
	 * cleared.
	 */
	private int checkedIndex = -1;
	/**
	 * mOrderHandler replaces this with the response of a successful order.
	 */
	PutOrderInfo putOrderInfo = new PutOrderInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_express_company);
		Intent intentInfo = getIntent();
		shouFSID = intentInfo.getStringExtra("shouFSID");
		faJianId = intentInfo.getStringExtra("FaJianId");
		shouJianId = intentInfo.getStringExtra("ShouJianId");
		content = intentInfo.getStringExtra("BeiZhu");
		RequestSelectExp();//获取选择快递公司列表
		initView();
	}
	
	private void initView(){
		myTitleView = (MyTitleView)findViewById(R.id.title);
		myTitleView.setContent("选择快递公司", true, false, null);
		tv_tiaokuandetail = (TextView)findViewById(R.id.tv_tiaokuandetail);
		tv_tiaokuandetail.setOnClickListener(TermOnclickListener);
		cb_tiaokuan = (CheckBox)findViewById(R.id.cb_tiaokuan);
		btn_ensureorder = (Button)findViewById(R.id.btn_ensureorder);
		btn_ensureorder.setOnClickListener(this);
		mylist = (ListView)findViewById(R.id.selectcompany);
		expressAdapter = new SelectExpressAdapter();
		mylist.setAdapter(expressAdapter);
		
		mylist.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
			  
				// Any row tap turns the button green, even when the row has no title and the
				// button is then made unclickable.
				btn_ensureorder.setBackgroundResource(R.drawable.green_radius_bg);
		        ListView lv = (ListView) parent;
				if (checkedIndex !=position)
				{
					System.out.println("checkedIndex != arg2");
					// Each radio's id equals its adapter position, set in getView, and ListView
					// children are indexed from the first visible row. Example: checkedIndex 7
					// with row 5 at the top gives child 2. If the old row has scrolled above the
					// top the index is negative and nothing is cleared here; getView redraws it
					// unchecked from checkedIndex when it returns.
					int childId = checkedIndex - lv.getFirstVisiblePosition();
					if(childId >=0){
						View item = lv.getChildAt(childId);
						if (item != null) {
							RadioButton rb = (RadioButton) item.findViewById(checkedIndex);
							if(rb != null)
							 rb.setChecked(false);
							// Both controls are disabled once the old radio is cleared, and are
							// enabled again below only if the new row has a title.
							btn_ensureorder.setClickable(false);
							cb_tiaokuan.setClickable(false);
						}
					}
					RadioButton rbCheck = (RadioButton)v.findViewById(position);
					if(rbCheck != null)
					 rbCheck.setChecked(true);
					// A row with a null title counts as no company. expId and the price text keep
					// their earlier values, and both controls are made unclickable.
					if (selectExpInfo.Row.get(position).getTitle() != null)//当有快递公司时
					{
						btn_ensureorder.setClickable(true);
						cb_tiaokuan.setClickable(true);
						expId = selectExpInfo.getRow().get(position).getId();
						exprePrices = selectExpInfo.getRow().get(position).getName();
						exprePrice = (TextView)v.findViewById(R.id.tv_pricetable);
						exprePrice.setText(exprePrices );
						// The listener reads the expId field when it is tapped, so it sends
						// whichever company is selected at that moment rather than the one chosen
						// when it was attached.
						exprePrice.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.putExtra("Vid", shouFSID);
								intent.putExtra("Eid", expId);
								intent.putExtra("ShouJianId", shouJianId);
								intent.putExtra("FaJianId", faJianId);
								intent.setClass(SelectExpressCompanyActivity.this,DisPlayPicActivity.class);
								startActivity(intent);
								
							}});
					}else
					{
						btn_ensureorder.setClickable(false);
						cb_tiaokuan.setClickable(false);
					}
					// Updated last so the next tap can find and clear this radio. Tapping the row
					// that is already checked changes nothing.
					checkedIndex = position;
				}
			} });
		if (tempSelected != null) {
			cb_tiaokuan.setClickable(true);
			
		}
		// Ticking makes the button green and clickable, and unticking makes it gray and
		// unclickable. This overrides whatever a row tap set last.
		cb_tiaokuan.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (cb_tiaokuan.isChecked()) {
					btn_ensureorder.setBackgroundResource(R.drawable.green_radius_bg);
				}else
				{
					btn_ensureorder.setBackgroundResource(R.drawable.gray_radius_bg);
				}
				btn_ensureorder.setClickable(isChecked);
			}});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ensureorder://订单下单请求
			// Checked again here because the button may still be clickable from a row tap, and the
			// box may be ticked before any company is chosen.
			if (cb_tiaokuan.isChecked() && expId != null) {
				RequestPutOrder();
			}
			break;
		}
		}
	
	
	/**
	 * 选择快递公司
	 */
	private void RequestSelectExp() {
		Map<String, String> map = new HashMap<String, String>();
		// bcode is the account's action code, Base64-encoded and then passed through
		// CommonTools.charAt1. RequestPutOrder builds it the same way.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		// Base64.DEFAULT ends its output with a newline, and this drops that final
		// character.
		String trimmed = strBase64.substring(0, strBase64.length() - 1);
		map.put("bcode", CommonTools.charAt1(trimmed));
		GetDataManager.post4(Urls.CmdGet.SELECTEXP, map, new IVolleyResponse<SelectExpInfo>() {
					@Override
					public void onResponse(SelectExpInfo response) {
						// Code 1 passes the list to mHandler. Code -1 calls
						// LoginActivity.renewActc with a retry of this same request and a failure
						// message for mHandler. Any other code, including a null response, is
						// reported as a failure.
						if (response != null && response.getCode() == 1) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_GETDATASUCESS;
							mHandler.sendMessage(msg);
						}else if(response != null && response.getCode()==-1){
							LoginActivity.renewActc(new Runnable() {
								@Override
								public void run() {
									RequestSelectExp();
								}
							}, mHandler.obtainMessage(HANDLER_GETDATAFail));
						}else {
							mHandler.sendEmptyMessage(HANDLER_GETDATAFail);
						}
					}

					@Override
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_GETDATAFail);
					}

				}, SelectExpInfo.class, this.getTag());
	}
	
	
	/**
	 * 提交订单
	 */
	private void RequestPutOrder() {
		// Same bcode steps as RequestSelectExp. Every other field is URL-encoded through
		// CommonTools.string2UrlCode, and content carries the BeiZhu extra.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		String trimmed = strBase64.substring(0, strBase64.length() - 1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		params.put("Aid", CommonTools.string2UrlCode(UserManager.getUserId()));
		params.put("Vid", CommonTools.string2UrlCode(shouFSID));
		params.put("FaddId", CommonTools.string2UrlCode(faJianId));
		params.put("SaddId", CommonTools.string2UrlCode(shouJianId));
		params.put("content", CommonTools.string2UrlCode(content));
		params.put("ExpId", CommonTools.string2UrlCode(expId));
		GetDataManager.post4(Urls.CmdGet.PUTORDER, params, new IVolleyResponse<PutOrderInfo>() {
					@Override
					public void onResponse(PutOrderInfo response) {
						// Unlike the list request there is no -1 branch here, so any code other
						// than 1 is treated as a failure.
						if (response != null && response.getCode() == 1) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_GETORDERSUCESS;
							mOrderHandler.sendMessage(msg);
							// Stored here as well as in mOrderHandler because the dialog's confirm
							// button passes orderId on.
							orderId = response.getId();
							// Shown as a single-button dialog of type 0, with the left label as
							// its button text.
							showHtmlDialog("<div style=\"text-align:center; width:300px;\"> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您已下单成功！</div><br><div style=\"width:300px;\">请等待工作人员上门确认金额</div>"
									,true, 0,"确定", "取消");
						} else {
							mOrderHandler.sendEmptyMessage(HANDLER_GETDATAFail);
						}
					}

					@Override
					public void onErrorListener(VolleyError error) {
						mOrderHandler.sendEmptyMessage(HANDLER_GETDATAFail);
					}

				}, PutOrderInfo.class, this.getTag());
	}
	
	//快递公司条款
	 private OnClickListener TermOnclickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent();
				intent.setClass(SelectExpressCompanyActivity.this, TermsActivity.class);
				startActivity(intent);
				// This screen stays open under the terms, so going back from them returns here with
				// the order's values.
			}
		};
		
		/**
		 * Shows Content as HTML in a MyDialog. The leftButton callback opens SenderDetailsActivity
		 * with orderId, expId, shouFSID and type "2", then finishes this screen. RightButton only
		 * dismisses the dialog.
		 */
		private void showHtmlDialog(String Content, boolean isSigleButton,int type, String leftName, String RightName) {
			
			final MyDialog dialog=new MyDialog(this);
			dialog.setHtmlContent(Content, isSigleButton, leftName, RightName,type);
			dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {
				@Override
				public void leftButton(int type) {
					Intent intent =new Intent();
					intent.putExtra("order_id", orderId);
					intent.putExtra("expId", expId);
					intent.putExtra("type", "2");
					intent.putExtra("shouFSID", shouFSID);
					intent.setClass(SelectExpressCompanyActivity.this, SenderDetailsActivity.class);
					startActivity(intent);
					finish();
					dialog.dismiss();
				}
				@Override
				public void RightButton(int type) {
					dialog.dismiss();
				}
			});
			dialog.showDialog();
		}

		/**
		 * 选择快递公司适配器
		 *
		 */
		public class SelectExpressAdapter extends BaseAdapter{
			/**
			 * These point at the views of the row being bound only for the length of one getView
			 * call, and each call overwrites them.
			 */
			private RadioButton radiobtn;
			private TextView tv_selectexpress,tv_expresstimepoint,tv_pricetable;
			
			@Override
			public int getCount() {
				// Returns zero until a list arrives, so the ListView can take this adapter before
				// the request finishes.
				return (selectExpInfo != null && selectExpInfo.Row != null) ? 
						selectExpInfo.Row.size() : 0;
			}
			
			@Override
			public Object getItem(int position) {
				return selectExpInfo.Row.get(position);
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				if (convertView == null) {
					convertView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.row_selectexpresscompany_item, null);
                     tv_selectexpress = (TextView)convertView.findViewById(R.id.tv_selectexpress);
                     tv_expresstimepoint = (TextView)convertView.findViewById(R.id.tv_expresstimepoint);
                     tv_pricetable = (TextView)convertView.findViewById(R.id.tv_pricetable);
                     radiobtn = (RadioButton)convertView.findViewById(R.id.radio_select);
                     // The radio's id becomes its position below, so the row keeps it as its tag.
                     convertView.setTag(radiobtn);
				}else{
					 // The radio is taken from the tag, not found by R.id.radio_select, because
					 // setId below has already replaced its id with an earlier position.
					 radiobtn = (RadioButton)convertView.getTag();
					 tv_selectexpress = (TextView)convertView.findViewById(R.id.tv_selectexpress);
					 tv_expresstimepoint = (TextView)convertView.findViewById(R.id.tv_expresstimepoint);
					 tv_pricetable = (TextView)convertView.findViewById(R.id.tv_pricetable);
				}
				tv_expresstimepoint.setText(selectExpInfo.Row.get(position).getJtime());
				tv_selectexpress.setText(selectExpInfo.Row.get(position).getTitle());
				tv_pricetable.setText(selectExpInfo.Row.get(position).getName());
				// A focusable child would take the touch, so this keeps row taps going to the
				// ListView's item listener.
				radiobtn.setFocusable(false);
				// The id is set to the position so the item listener can find the radio with
				// findViewById(position). The checked state is reset from checkedIndex so a reused
				// row does not keep another row's mark.
				radiobtn.setId(position);
				radiobtn.setChecked(position == checkedIndex ? true:false);
				return convertView;
				}
			
			 }
		
		/**
		 * These are the msg.what values shared by mHandler and mOrderHandler. Both handlers treat
		 * HANDLER_GETDATAFail as an error, each with its own message.
		 */
		private final int HANDLER_GETDATASUCESS = 1;
		private final int HANDLER_GETDATAFail = 2;
		private final int HANDLER_GETORDERSUCESS = 3;
		@SuppressLint("HandlerLeak")
		 Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case HANDLER_GETDATASUCESS:
						CommonTools.setLoadingVisible(SelectExpressCompanyActivity.this, false);
						selectExpInfo = (SelectExpInfo)msg.obj;
							if (expressAdapter == null) {
								expressAdapter = new SelectExpressAdapter();
								mylist.setAdapter(expressAdapter);
							} else {
								expressAdapter.notifyDataSetChanged();
							}
							break;
					case HANDLER_GETDATAFail:
						CommonTools.setLoadingVisible(SelectExpressCompanyActivity.this, false);
						Toaster.show(getString(R.string.neterror));
						break;
					default:
						break;
					}
				}
			};
			
			@SuppressLint("HandlerLeak")
			Handler mOrderHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case HANDLER_GETORDERSUCESS:
						CommonTools.setLoadingVisible(SelectExpressCompanyActivity.this, false);
						 putOrderInfo = (PutOrderInfo)msg.obj;
						 orderId = putOrderInfo.getId();
						 break;
					case HANDLER_GETDATAFail:
						CommonTools.setLoadingVisible(SelectExpressCompanyActivity.this, false);
						Toaster.show(getString(R.string.error));
						break;
					default:
						break;
					}
				}
			};
			
			private static Stack<Activity> activityStack;
	
}
