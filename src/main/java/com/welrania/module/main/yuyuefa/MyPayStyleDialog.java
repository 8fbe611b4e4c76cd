/*
 * Wraps a Dialog where the user enters a weight and an amount for a parcel identified by
 * taking_id, then presses one of two payment buttons. When the weight field loses focus,
 * requestPrice posts the weight to the server. The reply comes back through mHandler, which fills
 * in the amount and locks it when isupprice is "0". A payment button checks both fields, converts
 * the amount to hundredths and passes the payment type, channel, amount and a button code to the
 * Dialogcallback. setDialogCallback must be called before either button is pressed, because the
 * click handlers call dialogcallback directly.
 */
package com.welrania.module.main.yuyuefa;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.BaseAct;
import com.welrania.common.UserManager;
import com.welrania.entity.PriceInfo;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.yuyuefa.wordfilter.EditFilterInput_one;
import com.welrania.module.main.yuyuefa.wordfilter.EditInputFilter;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPayStyleDialog extends BaseAct{

	private TextView tv_weixin;
	private TextView tv_zhifu;
	private EditText edit_zhong;
	private EditText edit_money;
	private Context context;
	private Dialog dialog;
	private TextView textView;
	/**
	 * Set on each button click from whether the amount is non-empty, and read right after to
	 * decide whether the request is sent.
	 */
	boolean flag = true;
	private String zhiFu_amount;
	private String taking_id;
	/**
	 * Values from the latest price reply: "1" keeps the amount editable and "0" locks it. Both
	 * stay null until a reply arrives, so no branch that reads them runs before then.
	 */
	private String isupprice ;
	private String price;

	protected static final int HANDLER_GETFAIL = 0;
	protected static final int HANDLER_GETPRICESUCESS = 1;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case (HANDLER_GETFAIL):
				CommonTools.setLoadingVisible(MyPayStyleDialog.this, false);
				Toaster.show(
						context.getString(R.string.neterror));
				break;
			case (HANDLER_GETPRICESUCESS):
				PriceInfo info = (PriceInfo) msg.obj;
				price = info.getPrice();
				isupprice = info.getIsupprice();
				// In both branches the server price replaces the amount, but only "0" also removes
				// focusability; any other value leaves the field as it is.
				if("1".equals(isupprice)){
					edit_money.setText(price);
				}else if("0".equals(isupprice)){
					edit_money.setText(price);
					edit_money.setFocusable(false);//金额不可编辑
				}
				break;
			default:
				break;
			}
		}
	};
	private Dialogcallback dialogcallback;


	// 接口回调
	public interface Dialogcallback {
		public void dialogdo(String price);
		public void request(String source,String channel,String amount,String type);
	}

	public MyPayStyleDialog(Context con,String taking_id) {

		context = con;
		this.taking_id = taking_id;

		// The layout is set on the private Dialog first, because the lookups below search that
		// dialog's content.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog);
		tv_weixin = (TextView) dialog.findViewById(R.id.tv_weixin);
		tv_zhifu = (TextView) dialog.findViewById(R.id.tv_zhifu);
		textView = (TextView) dialog.findViewById(R.id.textview);
		edit_zhong = (EditText) dialog.findViewById(R.id.edit_zhong);
		edit_money = (EditText) dialog.findViewById(R.id.editmoney);

		Log.i("taking_id", "taking_id-----------"+taking_id);

		edit_zhong.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the weight clears the amount and restores focusability, undoing a lock
				// left by an earlier "0" reply.
				if (s.toString().equals("")) {
					edit_money.setText("");
					edit_money.setFocusable(true);
					edit_money.setFocusableInTouchMode(true);
				}

				// Runs after every weight edit, including the clearing above. With a stored reply,
				// the amount goes back to the last server price, and "0" locks it again.
				if("1".equals(isupprice)){
					edit_money.setText(price);
				}else if("0".equals(isupprice)){
					edit_money.setText(price);
					edit_money.setFocusable(false);//金额不可编辑
				}
			}
		});

		edit_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Any change to the amount resets both payment buttons to the green background.
				tv_weixin.setBackgroundResource(R.drawable.green_radius_bg);
				tv_zhifu.setBackgroundResource(R.drawable.green_radius_bg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 金额输入设置小数点几位
		InputFilter[] filters = { new EditInputFilter() }; // 使用默认构造函数
		edit_money.setFilters(filters);

		//重量输入设置小数点几位
		InputFilter[] zhongfilter = {new EditFilterInput_one()};
		edit_zhong.setFilters(zhongfilter);

		edit_zhong.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The price is requested only when the weight field loses focus, not on each
				// keystroke.
				if (!hasFocus) {
					requestPrice();
				}
			}
		});


		// 微信支付
		tv_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//点击微信按钮时支付宝按钮背景色变灰
				tv_zhifu.setBackgroundResource(R.drawable.gray_radius_bg);
				if (edit_zhong.getText().toString().length()== 0) {
					Toaster.show("重量不能为空");
				} else {
					//金额长度
					int money = edit_money.getText().toString().length();
					//格式验证
					boolean a = CheckMoney(edit_money.getText().toString());
					if(a != true){
						Toaster.show("金额输入格式不正确");
						return;
					}

					if (money == 0) {
						tv_weixin
								.setBackgroundResource(R.drawable.gray_radius_bg);
						flag = false;

					}
					if (money != 0) {
						tv_weixin
								.setBackgroundResource(R.drawable.green_radius_bg);
						flag = true;

					}
					if (flag == true) {
						zhiFu_amount = edit_money.getText().toString();
						// The amount is sent in hundredths: "12.5" becomes 1250 and "3" becomes
						// 300. CheckMoney allows at most two decimals, so no digits are lost.
						int zhiFu = new java.math.BigDecimal(zhiFu_amount).movePointRight(2).intValue();

						INTENT_ZHIFU_FANGSHI = ZhifuFangshi.WEIXIN;


						// The callback receives the enum's type and channel, the amount in
						// hundredths and "2" for this button; the other button sends "1".
						dialogcallback.request(String.valueOf(INTENT_ZHIFU_FANGSHI.getType()),INTENT_ZHIFU_FANGSHI.getChannel(),zhiFu+"","2");


					}else{
						Toaster.show("金额不能为空 ");
						return;
					}

				}


			}
		});
		//支付宝支付
		tv_zhifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//点击支付宝按钮时微信按钮背景色变灰
				tv_weixin.setBackgroundResource(R.drawable.gray_radius_bg);
				if (edit_zhong.getText().toString().length() == 0) {
					Toaster.show("重量不能为空");
				} else {
					//金额长度
					int moneys = edit_money.getText().toString().length();

					//格式验证
					boolean a = CheckMoney(edit_money.getText().toString());
					if(a != true){
						Toaster.show("金额输入格式不正确");
						return;
					}

					if (moneys == 0) {
						tv_zhifu
								.setBackgroundResource(R.drawable.gray_radius_bg);
						flag = false;
					}
					if (moneys != 0) {
						tv_zhifu
								.setBackgroundResource(R.drawable.green_radius_bg);
						flag = true;

					}
					if (flag == true) {
						zhiFu_amount = edit_money.getText().toString();
						int zhiFu = new java.math.BigDecimal(zhiFu_amount).movePointRight(2).intValue();
						// Same flow as the other button, but with the other enum constant and
						// button code "1".
						INTENT_ZHIFU_FANGSHI = ZhifuFangshi.ZHIFUBAO;
						dialogcallback.request(String.valueOf(INTENT_ZHIFU_FANGSHI.getType()),INTENT_ZHIFU_FANGSHI.getChannel(),zhiFu+"","1");
					} else {
						Toaster.show("金额不能为空 ");
						return;
					}


				}

			}
		});
	}

	/**
	 * 金额格式验证
	 *
	 * @param name
	 * @return boolean
	 */
	public static boolean CheckMoney(String name) {
		boolean a = false;
		if (null != name) {
			// Accepts digits with an optional dot followed by one or two digits. "5", "5.0" and
			// "5.25" pass, while "", ".5", "5." and "5.123" fail; null returns false without
			// matching.
			Pattern p = Pattern
					.compile("^([0-9]+|[0-9]+\\.{0,1}[0-9]{1,2})$");
			Matcher m = p.matcher(name);
			a = m.matches();
		}
		return a;
	}

	protected void requestPrice() {

		String strBase64 = new String(
				(Base64.encode(UserManager.getMyActcode().getBytes(),
						Base64.DEFAULT)));
		String trimmed = strBase64.substring(0, strBase64.length() - 1);// 去除换行符

		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		// Taking_id comes from the constructor or setTakingId, and Weight is the weight field's
		// text as typed.
		params.put("Taking_id", taking_id);
		params.put("Weight", edit_zhong.getText().toString());


		GetDataManager.post4(Urls.CmdGet.PRICE, params,
				new IVolleyResponse<PriceInfo>() {
					@Override
					public void onResponse(PriceInfo response) {
						// Code 1 delivers the PriceInfo to the handler. Code -1 renews the actcode
						// and then repeats this request, reading the weight field again. Any other
						// result shows the network-error toast.
						if (response != null && response.getCode() == 1) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_GETPRICESUCESS;
							mHandler.sendMessage(msg);
						} else if (response != null && response.getCode() == -1) {
							LoginActivity.renewActc(new Runnable() {// 获取密钥
								@Override
								public void run() {
									requestPrice();
								}
							}, mHandler.obtainMessage(HANDLER_GETFAIL));
						} else {
							mHandler.sendEmptyMessage(HANDLER_GETFAIL);
						}
					}

					@Override
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_GETFAIL);
					}
				}, PriceInfo.class, getTag());
	}



	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public void setContent(String content) {
		textView.setText(content);
	}

	public void setTakingId(String tagking_id) {
		this.taking_id = tagking_id;
	}

	public String getTakingId() {

		return taking_id;
	}

	public String getText(){

		return edit_money.getText().toString();
	}

	public void show() {
		dialog.show();
	}

	/**
	 * hide keeps the dialog so show can bring it back; dismiss removes it.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public static final int REQUEST_CODE_PAYMENT=1;
	// 支付方式
	private static ZhifuFangshi INTENT_ZHIFU_FANGSHI;
	// 支付总金额
	protected static int INTENT_ZHIFU_AMOUNT = -1;
	// 支付渠道
	public static enum ZhifuFangshi{
		/**
		 * Each constant's type number and channel string are the values passed to request().
		 */
		ZHIFUBAO(1,"alipay"),
		WEIXIN(2,"wx");

		ZhifuFangshi(int type,String channel) {
			mType = type;
			mChannel = channel;

		}
		private int mType;
		private String mChannel;
		public int getType() {
			return mType;
		}
		public String getChannel() {

			return mChannel;
		}
	}




}
