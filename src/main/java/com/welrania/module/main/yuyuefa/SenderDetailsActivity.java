/*
 * Shows one send order's details fetched from the server and lets the user either pay for it or
 * cancel it, depending on the "type" extra it was started with. onCreate reads the intent extras,
 * wires the buttons in initView and then posts the detail request. Network callbacks never touch
 * views directly; they post messages to mHandler (detail) or mCancelHandler (cancel), which hide
 * the loading indicator and then update the screen or leave it. Paying runs MyPayStyleDialog, then
 * requestPayCharge, then a payment screen started for result; a "success" result makes
 * requestPayResponseData report back and open Evaluate.
 */
package com.welrania.module.main.yuyuefa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.BaseAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.entity.TakingDetailInfo;
import com.welrania.entity.Zhifu;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.DaiFaActivity;
import com.welrania.module.main.HomeActivity;
import com.welrania.module.main.fragment.shoujianfragment.Evaluate;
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

/**
 * Payment results are handled twice over with the same logic: through the IActivityResultListener
 * callback and through the normal onActivityResult override.
 */
public class SenderDetailsActivity extends BaseAct implements BaseAct.IActivityResultListener{
	/**
	 * Passed to startActivityForResult in requestPayCharge and checked in both result callbacks;
	 * it shares the value 1 with DIALOG_CANCEL and HANDLER_GETSUCESS, but each is compared in a
	 * separate channel.
	 */
	public static final int REQUEST_CODE_PAYMENT = 1;
	MyTitleView myTitleView;
	private String mOrderNo;
	private String phone;
	/**
	 * Filled only from the server's detail reply in mHandler, never from the intent.
	 */
	private String title, status, Sname, Smobile, Saddress, takingTime, OrderNum;
	private TextView tv_expre, tv_tiaokuandetail, tv_orderstatus, tv_shouname;
	private TextView tv_shouphone, tv_shouhuoad, tv_yuyuenumber, tv_ordertimepoint;
	private TextView tv_ordermoney;
	private Button btn_topay, btn_orderdetail;
	/**
	 * The intent's "type" extra: "1" enables the pay button, while "2" and any other value, null
	 * included, enable cancelling; it also decides whether a "type" parameter is sent with the
	 * detail request.
	 */
	private String mType;
	private String mVid;
	/**
	 * The server's type field, kept apart from mType, which came from the intent.
	 */
	private String type;
	private String zhiFuAmount;
	/**
	 * Identifies the cancel confirmation inside showDialog's callback switch.
	 */
	private final int DIALOG_CANCEL = 1;
	private String myType;
	private String expId;
	/**
	 * Holds the intent's "order_id" extra, not its "exp_Num" extra; it is sent as orderId, id and
	 * exp_Num, and handed to Evaluate as Orderid.
	 */
	private String exp_Num;
	private String orderId;
	private String flag = "";
	TakingDetailInfo takingDetailInfo;
	/**
	 * Shared by mHandler and mCancelHandler, which give the same codes different outcomes.
	 */
	private final int HANDLER_GETSUCESS = 1;
	private final int HANDLER_GETFAIL = 2;
	private String mexp_Num;
	/**
	 * Stays null until a detail reply arrives, so a pay dialog opened earlier receives null.
	 */
	private String taking_id;

	/**
	 * Constructed during activity creation, so it binds to that thread's looper and its view
	 * updates run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every field is copied out before the views are set; mVid and expId are later sent by
			// requestPayCharge, and taking_id goes to the pay dialog.
			case HANDLER_GETSUCESS:
				CommonTools.setLoadingVisible(SenderDetailsActivity.this, false);
				takingDetailInfo = (TakingDetailInfo) msg.obj;
				title = takingDetailInfo.getTitle();
				phone = takingDetailInfo.getPhone();
				status = takingDetailInfo.getStatus();
				Sname = takingDetailInfo.getSname();
				Smobile = takingDetailInfo.getSmobile();
				Saddress = takingDetailInfo.getSaddress();
				mVid = takingDetailInfo.getVid();
				type = takingDetailInfo.getType();
				OrderNum = takingDetailInfo.getOrderNum();
				takingTime = takingDetailInfo.getTakingTime();
				// Replaces the expId read from the intent with the server's value.
				expId = takingDetailInfo.getExpID();
				taking_id = takingDetailInfo.getTaking_id();
				tv_expre.setText(title);
				tv_tiaokuandetail.setText(phone);
				// Only status "1" changes the label; any other status keeps the layout's text and
				// background.
				if (status.equals("1")) {
					tv_orderstatus.setText("等待揽收");
					tv_orderstatus.setBackgroundResource(R.drawable.blue_radius_bg);
				}
				tv_shouname.setText(Sname);
				tv_shouphone.setText(Smobile);
				tv_shouhuoad.setText(Saddress);
				tv_yuyuenumber.setText(OrderNum);
				tv_ordertimepoint.setText(takingTime);
				break;
			// Also reached through the fallback message handed to LoginActivity.renewActc.
			case HANDLER_GETFAIL:
				CommonTools.setLoadingVisible(SenderDetailsActivity.this, false);
				Toaster.show(getString(R.string.neterror));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sender_details);
		myTitleView = (MyTitleView) findViewById(R.id.title);
		myTitleView.setContent("发件详情", true, false, new MyTitleView.OnTitleCallBack() {

			@Override
			public void RightOnClick() {

			}

			@Override
			public void LeftOnClick() {
				// Goes to HomeActivity explicitly and finishes, instead of returning to whatever
				// screen opened this one.
				Intent intent = new Intent();
				intent.setClass(SenderDetailsActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		Intent intentOrder = getIntent();
		expId = intentOrder.getStringExtra("expId");
		mexp_Num = intentOrder.getStringExtra("exp_Num");
		exp_Num = intentOrder.getStringExtra("order_id");
		Log.i("exp_Num", exp_Num);
		mType = intentOrder.getStringExtra("type");
		shouFSID = intentOrder.getStringExtra("shouFSID");
		// Views must be bound before the request, because mHandler writes into them when the reply
		// arrives.
		initView(mType);
		RequestTakingDetail();
		Log.i("exp_Num", "----mType-------" + mType);
	}

	private void showHtmlDialog(String Content, boolean isSigleButton, final int type, String leftName, String RightName) {
		final MyDialog dialog = new MyDialog(this);
		dialog.setHtmlContent(Content, isSigleButton, leftName, RightName, type);
		dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {

			@Override
			public void leftButton(int type) {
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
	 * Binds the views and picks which of the two buttons is active from mType, installing only
	 * that button's listener.
	 */
	private void initView(String mType) {
		tv_expre = (TextView) findViewById(R.id.tv_expre);
		tv_tiaokuandetail = (TextView) findViewById(R.id.tv_tiaokuandetail);
		tv_orderstatus = (TextView) findViewById(R.id.tv_orderstatus);
		tv_shouname = (TextView) findViewById(R.id.tv_shouname);
		tv_shouphone = (TextView) findViewById(R.id.tv_shouphone);
		tv_shouhuoad = (TextView) findViewById(R.id.tv_shouhuoad);
		tv_yuyuenumber = (TextView) findViewById(R.id.tv_yuyuenumber);
		tv_ordertimepoint = (TextView) findViewById(R.id.tv_ordertimepoint);
		btn_topay = (Button) findViewById(R.id.btn_topay);
		btn_orderdetail = (Button) findViewById(R.id.btn_orderdetail);
		tv_ordermoney = (TextView) findViewById(R.id.tv_ordermoney);
		// 当待支付时，给出订单详情
		Log.e("hahahahahaha", "mType" + mType);
		// Pay mode: the cancel button is made unclickable and restyled, and the pay button opens
		// the payment-style dialog.
		if (mType != null && mType.equals("1")) {
			btn_topay.setClickable(true);
			btn_orderdetail.setClickable(false);
			btn_orderdetail.setBackgroundResource(R.drawable.btn_normal);
			btn_topay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// taking_id is read at click time, so it is the value from the latest detail
					// reply.
					MyPayStyleDialog myDialog = new MyPayStyleDialog(SenderDetailsActivity.this, taking_id);
					myDialog.setDialogCallback(dialogcallback);
					myDialog.show();
				}
			});
		} else if (mType != null && mType.equals("2")) {
			btn_topay.setClickable(false);
			btn_topay.setBackgroundResource(R.drawable.gray_radius_bg);
			btn_orderdetail.setClickable(true);
			btn_orderdetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showDialog("您要取消这个订单吗?", false, DIALOG_CANCEL, "确定", "取消");
				}
			});
		} else {
			btn_topay.setClickable(false);
			btn_topay.setBackgroundResource(R.drawable.gray_radius_bg);
			btn_orderdetail.setClickable(true);
			btn_orderdetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showDialog("您要取消这个订单吗?", false, DIALOG_CANCEL, "确定", "取消");
				}
			});
		}
	}

	/**
	 * Only the left button acts, and only for DIALOG_CANCEL; callers pass the confirming label as
	 * leftName, so the left button confirms and the right one just dismisses.
	 */
	private void showDialog(String Content, boolean isSigleButton, final int type, String leftName, String RightName) {
		final MyDialog dialog = new MyDialog(this);
		dialog.setContent(Content, isSigleButton, leftName, RightName, type);
		dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {

			@Override
			public void leftButton(int type) {
				dialog.dismiss();
				switch (type) {
				case DIALOG_CANCEL:
					// In pay mode confirming sends nothing and only resets the buttons; every
					// other mode sends RequestCancelOrder.
					if (mType != null && mType.equals("1")) {
						btn_topay.setClickable(true);
						btn_orderdetail.setClickable(false);
						btn_orderdetail.setBackgroundResource(R.drawable.btn_normal);
					} else if (mType != null && mType.equals("2")) {
						btn_topay.setClickable(false);
						btn_orderdetail.setClickable(true);

						RequestCancelOrder();
					} else {
						btn_topay.setClickable(false);
						btn_orderdetail.setClickable(true);
						RequestCancelOrder();
					}
					break;
				}
			}

			@Override
			public void RightButton(int type) {
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	// 取消订单
	Handler mCancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETSUCESS:
				CommonTools.setLoadingVisible(SenderDetailsActivity.this, false);
				Toaster.show("已取消订单！");
				Intent intent = new Intent();
				intent.setClass(SenderDetailsActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case HANDLER_GETFAIL:
				CommonTools.setLoadingVisible(SenderDetailsActivity.this, false);
				Toaster.show(getString(R.string.neterror));
				break;
			}
		}
	};
	private String shouFSID;

	/**
	 * Posts the order-detail request; the reply reaches the views only through mHandler messages.
	 */
	private void RequestTakingDetail() {
		// bcode: Base64 of the activation code with the trailing newline cut off
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		String trimmed = strBase64.substring(0, strBase64.length() - 1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		params.put("orderId", exp_Num);
		// For any mType other than "1" or "2", no "type" parameter is sent at all.
		if("2".equals(mType)){
			params.put("type", "2");
		}else if("1".equals(mType)){
			params.put("type", "1");
		}
		Log.i("exp_Num", "---------==========" + mType);
		GetDataManager.post4(Urls.CmdGet.TakingDetail, params, new IVolleyResponse<TakingDetailInfo>() {

			@Override
			public void onResponse(TakingDetailInfo response) {
				// Code 1 is success, and code -1 hands LoginActivity.renewActc a Runnable that
				// repeats this request plus a ready failure message; any other code, or a null
				// reply, counts as failure.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.obj = response;
					msg.what = HANDLER_GETSUCESS;
					mHandler.sendMessage(msg);

				} else if (response != null && response.getCode() == -1) {
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							RequestTakingDetail();
						}
					}, mHandler.obtainMessage(HANDLER_GETFAIL));
				} else {
					mHandler.sendEmptyMessage(HANDLER_GETFAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				Log.i("exp_Num", "到底走？？、？");
				mHandler.sendEmptyMessage(HANDLER_GETFAIL);

			}
		}, TakingDetailInfo.class, getTag());
	}

	/**
	 * Same bcode and code-handling pattern as the detail request, but sends exp_Num as "id" and
	 * reports to mCancelHandler.
	 */
	private void RequestCancelOrder() {
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		String trimmed = strBase64.substring(0, strBase64.length() - 1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		params.put("id", exp_Num);
		GetDataManager.post4(Urls.CmdGet.CancelOrder, params, new IVolleyResponse<ResultMessage>() {

			@Override
			public void onResponse(ResultMessage response) {
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.obj = response;
					msg.what = HANDLER_GETSUCESS;
					mCancelHandler.sendMessage(msg);
				} else if (response != null && response.getCode() == -1) {
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							RequestCancelOrder();
						}
					}, mCancelHandler.obtainMessage(HANDLER_GETFAIL));
				} else {
					mCancelHandler.sendEmptyMessage(HANDLER_GETFAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mCancelHandler.sendEmptyMessage(HANDLER_GETFAIL);

			}
		}, ResultMessage.class, getTag());
	}

	/**
	 * Asks the server for a payment charge, combining the user's mAid, the detail reply's mVid and
	 * expId, and the dialog's choices.
	 */
	private void requestPayCharge(String type, String channel, String amount, String paySort) {
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		String trimmed = strBase64.substring(0, strBase64.length() - 1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		params.put("Aid", UserManager.getUserInfo().mAid);
		params.put("Vid", mVid);
		params.put("exp_Num", exp_Num);
		params.put("expId", expId);
		params.put("type", type);
		params.put("channel", channel);
		params.put("amount", amount);
		params.put("paySort", paySort);
		GetDataManager.post4(Urls.CmdGet.PAYCHARGE, params, new IVolleyResponse<Zhifu>() {

			@Override
			public void onResponse(Zhifu response) {
				// An empty answer is left like a failed request: nothing happens.
				if (response == null) {
					return;
				}
				// Saved because requestPayResponseData later sends it as order_no once the payment
				// screen reports success.
				SenderDetailsActivity.this.mOrderNo = response.getOrder_no();
				if (SenderDetailsActivity.this != null) {
					Intent intent = new Intent();
					String packageName = getPackageName();
					// The target activity name is built from this app's package name, and the
					// server's charge travels in the extra that the payment screen reads.
					ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", response.getCharge());
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
			}
		}, com.welrania.entity.Zhifu.class, null);
	}

	/**
	 * Connects MyPayStyleDialog to this screen: dialogdo only records the amount in zhiFuAmount,
	 * and request starts the charge request.
	 */
	MyPayStyleDialog.Dialogcallback dialogcallback = new MyPayStyleDialog.Dialogcallback() {
		@Override
		public void dialogdo(String string) {
			zhiFuAmount = string;
		}

		@Override
		public void request(String type, String channel, String amount, String paySort) {
			requestPayCharge(type, channel, amount, paySort);
		}
	};
	
		/**
		 * Runs the same checks as onActivityResult below for results delivered through the BaseAct
		 * listener interface.
		 */
		@Override
		public void onActivityResultListener(int requestCode, int resultCode, Intent data) {
			Log.e("mycaacaca", "result---onActivityResultListener");
			if (requestCode == REQUEST_CODE_PAYMENT) {
				if (resultCode == Activity.RESULT_OK) {
					// Only "success" leads to a server notification; any other pay_result is
					// ignored with no message.
					String result = data.getExtras().getString("pay_result");
					Log.e("mycaacaca", "result---" + result);
					String errorMsg = data.getExtras().getString("error_msg"); // 错误信息

					if ("success".equals(result)) {
						// 后台支付通知
						requestPayResponseData(result);

					}

				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toaster.show("User canceled");
				}
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Log.e("mycaacaca", "result---onActivityResult");
			// 支付页面返回处理
			if (requestCode == REQUEST_CODE_PAYMENT) {
				if (resultCode == Activity.RESULT_OK) {
					String result = data.getExtras().getString("pay_result");
					Log.e("mycaacaca", "onActivityResult---" + result);
					String errorMsg = data.getExtras().getString("error_msg"); // 错误信息

					if ("success".equals(result)) {
						// 后台支付通知
						requestPayResponseData(result);

					}

				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toaster.show("User canceled");
				}
			}
		}
		
		/**
		 * Depends on mOrderNo having been set by requestPayCharge; this reply's code is compared
		 * as the string "1", whereas the other replies use getCode() as a number.
		 */
		private void requestPayResponseData(String result) {
			String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
			String trimmed = strBase64.substring(0, strBase64.length() - 1);
			Map<String, String> params = new HashMap<String, String>();
			params.put("bcode", CommonTools.charAt1(trimmed));
			params.put("order_no", mOrderNo);
			params.put("result", result);
			GetDataManager.post4(Urls.CmdGet.PayResponse, params, new IVolleyResponse<ResultMessage>() {

				@Override
				public void onResponse(ResultMessage response) {
					if (response != null && "1".equals(response.code)) {
						Intent intent = new Intent();
						intent.setClass(SenderDetailsActivity.this, Evaluate.class);
						// Evaluate receives flag true, the order id and the "yizhifu" marker, and
						// this screen finishes so Back does not return here.
						intent.putExtra("flag", true);
						intent.putExtra("Orderid", exp_Num);
						intent.putExtra("yizhifu", "flagYiZhiFu");
						startActivity(intent);
						finish();
					} else {
						Toaster.show("支付失败！！");
					}

				}

				private void goActivity(DaiFaActivity daiFaActivity) {

				}

				@Override
				public void onErrorListener(VolleyError error) {
					Toaster.show("联网失败，重新联网");
				}
			}, ResultMessage.class, null);
		}

}
