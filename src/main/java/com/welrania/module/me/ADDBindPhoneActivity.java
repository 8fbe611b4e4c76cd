/*
 * Adds a phone number for the user from UserManager through two calls to the BINDING command.
 * Tapping the code button checks the number and first sends Type 1. If the server accepts it, the
 * handler requests a verification code from VERIFY and starts a 60-second countdown that
 * re-enables the button when it ends. Tapping Next sends Type 2 with the typed code, which is
 * allowed only after a code was sent to the current number; success closes the screen. Every
 * network reply becomes a message for mHandler, so all view changes and dialogs happen on the UI
 * thread.
 */
package com.welrania.module.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.login.data.YanZhengMaData;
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
import java.util.Timer;
import java.util.TimerTask;

public class ADDBindPhoneActivity extends LoadingAct implements View.OnClickListener{
	private EditText mPhone;
	private EditText mYanZhengMa;
	private Button mNext;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Button getYanZhengMaBtn;
	private final int HANDLER_CHANGTIME = 1;
	/**
	 * Set once the countdown reaches zero. While it is false, leaving the screen may ask for
	 * confirmation.
	 */
	private boolean isGetYanZhengMaTimeOut;
	private final int DIALOG_BACK = 1;
	private int DIALOG_PHONE_ERROR = 2;
	private final int DIALOG_YANZHENGMAERROR = 3;
    private final int DIALOG_BIND_ERROR = 4;
	/**
	 * Set when a code request has started. Together with an empty code field and a running
	 * countdown, it makes back navigation show the wait-or-leave dialog.
	 */
	private boolean isClickGetYanZhengMa;
	private final int HANDLER_GETYANZHENGMA = 4;
	private final int HANDLER_GETYANZHENGMAFAIL = 5;
	private final int HANDLER_BIND = 6;
	private final int HANDLER_BINDFAIL = 7;
	private String mLocalYanZhengMa = ""; // 验证码已发往的手机号，由服务器核对验证码
	/**
	 * Seconds left on the resend button; reset to 60 when the countdown finishes.
	 */
	private int mCountdownTime = 60;
	/**
	 * Rewritten before every BINDING call and read in HANDLER_BIND to choose between requesting a
	 * code and finishing.
	 */
	private String Type = "1"; // 1代表没验证 2代表验证后绑定
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bindphone);
		MyTitleView titleView = (MyTitleView) findViewById(R.id.title);
		mPhone = (EditText) findViewById(R.id.addbindphone_phone);
		mYanZhengMa = (EditText) findViewById(R.id.addbindphone_yqnzhengma);
		getYanZhengMaBtn = (Button) findViewById(R.id.addbindphone_yanzhengma_btn);
		mNext = (Button) findViewById(R.id.addbindphone_next);
		getYanZhengMaBtn.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mNext.setEnabled(false);
		titleView.setContent("添加绑定手机号", true, false, new MyTitleView.OnTitleCallBack() {
			
			@Override
			public void RightOnClick() {}
			
			@Override
			public void LeftOnClick() {
				// Same rule as onKeyDown: confirmation is needed only while the countdown runs, no
				// code is typed and a code was requested.
				if(!isGetYanZhengMaTimeOut){// 倒计时未结束
					if(mYanZhengMa.getEditableText().toString().equals("")){// 输入框没有输入
						if(isClickGetYanZhengMa){
							showDialog("短信验证码略有延迟,确认返回?", false, DIALOG_BACK, "等待",
									"返回");
						}else
							finish();
					}else {
						finish();
					}
				}else{
					finish();
				}
			}
		});
		mPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Next is enabled only while both fields are non-empty; the code field's watcher
				// below applies the same rule.
				if(mYanZhengMa.getEditableText().toString().equals("") || arg0.toString().equals("")){
					mNext.setEnabled(false);
				}else {
					mNext.setEnabled(true);
				}
				// 手机号输入修改后清空验证码输入框
				Type = "1";
				// Emptying the code field fires its watcher, which disables Next.
				mYanZhengMa.setText("");
				// With no recorded number, Next shows the code-error dialog until a new code has
				// been sent to the changed number.
				mLocalYanZhengMa = "";
			}
		});
		mYanZhengMa.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

			@Override
			public void afterTextChanged(Editable arg0) {
				if(mPhone.getEditableText().toString().equals("") || arg0.toString().equals("")){
					mNext.setEnabled(false);
				}else {
					mNext.setEnabled(true);
				}
			}
		});
	}
	/**
	 * The left button only dismisses. The right button dismisses and then acts on type, and only
	 * DIALOG_BACK does anything, finishing the activity.
	 */
	private void showDialog(String Content,boolean isSigleButton,int type,String leftName,String RightName) {
		final MyDialog dialog = new MyDialog(this);
		dialog.setContent(Content, isSigleButton, leftName, RightName,type);
		dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {
			@Override
			public void leftButton(int type) {
				dialog.dismiss();
			}
			
			@Override
			public void RightButton(int type) {
				dialog.dismiss();
				switch (type) {
				case DIALOG_BACK:
					finish();
					break;
				}
			}
		});
		dialog.showDialog();
	}
	/**
	 * Created on the main thread with no looper given, so it runs there. The timer thread and
	 * network callbacks post here instead of touching views.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message arg0) {
			super.handleMessage(arg0);
			switch (arg0.what) {
			case HANDLER_CHANGTIME:
				// Worked count: the first tick fires at once and shows 59. The tick one second
				// after the button shows 0 takes the else branch, about 60 seconds after the
				// start.
				if(mCountdownTime > 0){
					mCountdownTime--;
					getYanZhengMaBtn.setText(mCountdownTime+"秒后重新发送");
					getYanZhengMaBtn.setEnabled(false);
				}else{
					isGetYanZhengMaTimeOut = true;
					mCountdownTime = 60;
					getYanZhengMaBtn.setText("重新发送");
					getYanZhengMaBtn.setEnabled(true);
					stopTimer();
				}
				break;
			case HANDLER_GETYANZHENGMA:
				CommonTools.setLoadingVisible(ADDBindPhoneActivity.this, false);
				Toaster.show("验证码已发送");
				// onClick for Next refuses to bind while this stays empty.
				mLocalYanZhengMa = mPhone.getEditableText().toString();
				break;
			case HANDLER_GETYANZHENGMAFAIL:
				Toaster.show("获取验证码失败");
				CommonTools.setLoadingVisible(ADDBindPhoneActivity.this, false);
				break;
			case HANDLER_BIND:
				// A success reply to the Type 1 bind is the signal to request the code, and a Type
				// 2 success completes the binding. In the Type 1 case the loading indicator stays
				// up until the code request reports back.
				if (Type.equals("1")) {
					getVerifycode();
				} else {
					Toaster.show("绑定成功");
					CommonTools.setLoadingVisible(ADDBindPhoneActivity.this, false);
					finish();
				}
				break;
			case HANDLER_BINDFAIL:
				ResultMessage rm = (ResultMessage) arg0.obj;
				// Code 3 means the server rejected the code. A null obj comes from a transport
				// error and gets the generic error text.
				if (rm != null && rm.getCode() == 3)// 验证码错误
					showDialog("验证码错误,请查询。", true, DIALOG_YANZHENGMAERROR, "确定", null);
				else if (rm != null)
					Toaster.show(rm.message);
				else
					Toaster.show(getString(R.string.error));
				
				CommonTools.setLoadingVisible(ADDBindPhoneActivity.this, false);
				break;
			}
		};
	};
	/**
	 * 获取验证码
	 */
	private void creatGetYanZhengMa(){
		CommonTools.setLoadingVisible(this, true);
		Map<String , String> params=new HashMap<String,String>();
		params.put("Mobile",CommonTools.string2UrlCode(mPhone.getEditableText().toString()));
		// Type is fixed at 3 for the VERIFY command and is separate from the Type field sent to
		// BINDING.
		params.put("Type", "3");
		// bcode is built as in every request here: the newline that Base64.DEFAULT appends is cut
		// off before CommonTools.charAt1.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0,strBase64.length() - 1)));
		GetDataManager.post4(Urls.CmdGet.VERIFY, params, new IVolleyResponse<YanZhengMaData>() {
			
			@Override
			public void onResponse(YanZhengMaData response) {
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_GETYANZHENGMA;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}else if (response != null && response.getCode() == -1) {
					// On code -1, renewActc gets a retry of this same request plus a prepared
					// failure message.
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							ADDBindPhoneActivity.this.creatGetYanZhengMa();
						}
					}, mHandler.obtainMessage(HANDLER_GETYANZHENGMAFAIL));
				} else {
					mHandler.sendEmptyMessage(HANDLER_GETYANZHENGMAFAIL);
				}
			}
			
			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_GETYANZHENGMAFAIL);
			}
		}, YanZhengMaData.class, getTag());
		
	}
	/**
	 * 绑定
	 */
	private void creatBind(){
		CommonTools.setLoadingVisible(this, true);
		Map<String , String> params=new HashMap<String,String>();
		params.put("Mobile",CommonTools.string2UrlCode(mPhone.getEditableText().toString()));
		params.put("Type", Type);
		params.put("Aid", UserManager.getUserId());
		params.put("Verify", CommonTools.string2UrlCode(mYanZhengMa.getEditableText().toString()));
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0,strBase64.length() - 1)));
		GetDataManager.post4(Urls.CmdGet.BINDING, params, new IVolleyResponse<ResultMessage>() {
			
			@Override
			public void onResponse(ResultMessage response) {
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_BIND;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}else if (response != null && response.getCode() == -1) {
					// The retry calls creatBind again, which re-reads both fields and Type at that
					// moment.
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							ADDBindPhoneActivity.this.creatBind();
						}
					}, mHandler.obtainMessage(HANDLER_BINDFAIL, response));
				} else {
					Message msg = Message.obtain();
					msg.what = HANDLER_BINDFAIL;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_BINDFAIL);
			}
		}, ResultMessage.class, getTag());
	}
	/**
	 * 按钮点击后数据逻辑处理
	 */
	private void getVerifycode() {
		// The countdown starts right after the request is sent, without waiting for its reply, and
		// the flag enables the back confirmation.
		creatGetYanZhengMa();
		startTimer();
		isClickGetYanZhengMa = true;
	}
	/**
	 * 启动倒计时获取验证码计时器
	 */
	private void startTimer() {
		// A daemon timer ticking every second from now. It only posts HANDLER_CHANGTIME and leaves
		// the counting to the handler on the UI thread.
		mTimer = new Timer(true);
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(HANDLER_CHANGTIME);
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 停止获取验证码计时器
	 */
	private void stopTimer() {
		// The null checks let this run when no timer was started. Both references are cleared so a
		// later startTimer creates fresh ones.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbindphone_yanzhengma_btn:
			// An invalid number stops here before any request. A valid one starts with a Type 1
			// bind, and the code is requested only if that call succeeds.
			if(!CommonTools.CheckPhone(mPhone.getEditableText().toString())){
				showDialog("您输入的手机号码无效,请重新输入。", true, DIALOG_PHONE_ERROR, null, null);
				return;
			}
			Type ="1";
			creatBind();
			break;
		case R.id.addbindphone_next:
			// Both a typed code and a recorded sent-to number are needed; otherwise the code-error
			// dialog is shown without contacting the server.
			if(!mYanZhengMa.getEditableText().toString().equals("")){
				if(!mLocalYanZhengMa.equals("")){
					Type = "2";
					creatBind();
					return;
				}
			}
			showDialog("验证码错误,请查询。", true, DIALOG_YANZHENGMAERROR, "确定", null);
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press only when the confirmation dialog is shown; every
		// other case falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!isGetYanZhengMaTimeOut){ // 倒计时未结束
				if(mYanZhengMa.getEditableText().toString().equals("")){// 输入框没有输入
					if(isClickGetYanZhengMa){
						showDialog("短信验证码略有延迟,确认返回?", false, DIALOG_BACK, "等待",
								"返回");
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
