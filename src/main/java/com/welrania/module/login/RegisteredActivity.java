/*
 * Drives the registration screen, where the user enters a phone number, an SMS code and a password
 * twice, and picks a 收发室 from a search screen before submitting. Tapping the code button first
 * checks the number's format and asks the server whether it is already registered. Only if it is
 * not does it request the SMS and start a countdown of about 60 seconds. Five text watchers keep
 * fill flags in sync, and these flags gate the next button. The countdown timer thread and every
 * network callback report through mHandler, which does all UI work on the main thread. A
 * successful registration marks the user logged in and opens HomeActivity.
 */
package com.welrania.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.module.login.data.RegisteredData;
import com.welrania.module.login.data.YanZhengMaData;
import com.welrania.module.main.HomeActivity;
import com.welrania.module.me.shoufashi.MeShouFSSearch;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.ActivityTaskManager;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyButton;
import com.welrania.ui.MyDialog;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 注册页面
 *
 */
public class RegisteredActivity extends LoadingAct implements View.OnClickListener{
	//handler use
	private final int HANDLER_CHANGTIME=1;
	/**
	 * Message codes for mHandler. Each is posted from one path: the timer, the voice link, the SMS
	 * request or the registration request.
	 */
	private final int HANDLER_SHOWYUYIN=2;
	private final int HANDLER_GETYANZHENGMA=4;
	private final int HANDLER_GETYANZHENGMAFAIL=5;
	private final int HANDLER_ZHUCE_REFUSED=8;
	private final int HANDLER_ZHUCE=6;
	private final int HANDLER_ZHUCEFAIL=7;
	
	/**
	 * Dialog type codes passed to showDialog and handed back to its callback. Only DIALOG_BACK
	 * leads to an action: the right button finishes the activity.
	 */
	private final int DIALOG_BACK=1;
	private final int DIALOG_DIFPASSWORD=2;
	private final int DIALOG_YANZHENGMAERROR=3;
	
	/**
	 * A fresh Timer and task are created by each startTimer call. stopTimer cancels and nulls
	 * both, so they are null whenever no countdown runs.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	private TextView mTishi;
	
	private TextView mPhoneYanZhengMa;
	private LinearLayout mPhoneYanZhengMaShow;
	private Button mYanZhengMa;
	private EditText mYanZhengMaEditText;
	private EditText mPassWord;
	private EditText mSecondPassWord;
	private EditText mPhone;
	private MyButton mNext;
	private EditText et_choose_shoufashi; //收发室
	private Button bt_choose_shoufashi;
	private String shoufashi; //收发室名称
	private String Vid; //收发室id
	
	/**
	 * Each fill flag is written only by its field's TextWatcher. All five are read together in the
	 * same condition that enables mNext.
	 */
	private boolean isFillYanZhengMa; //验证码是否成功填写
	private boolean isFillPassWord; //密码是否成功填写
	private boolean isFillSecondPassWord; //密码是否成功填写
	private boolean isFillPhone; //手机号码是否成功填写
	private boolean isFillShouFaShi; //收发室是否成功填写
	
	/**
	 * Set true only when the countdown reaches zero and never set back to false. The two back
	 * handlers read it together with isClickGetYanZhengMa.
	 */
	private boolean isGetYanZhengMaTimeOut; //是否倒计时结束
	private boolean isClickGetYanZhengMa; //是否点击过获取验证码
	
	/**
	 * Stays null until an SMS send succeeds, and it is part of the condition that enables mNext.
	 */
	private String mLocalYanZhengMa; //验证码已发往的手机号
	
	/**
	 * Seconds left in the countdown. It is restored to 60 when a countdown ends, so the next one
	 * starts full.
	 */
	private int mCountdownTime=60;
	
	private int DIALOG_PHONE_ERROR=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		MyTitleView title=(MyTitleView) findViewById(R.id.title);
		title.setContent("注册", true, false, new MyTitleView.OnTitleCallBack() {
			
			@Override
			public void RightOnClick() {
				
			}
			
			@Override
			public void LeftOnClick() {
				// Asks for confirmation only when a code was requested, the countdown is still
				// running and the code field is empty. In every other case the screen closes at
				// once.
				if(isGetYanZhengMaTimeOut==false&&mYanZhengMaEditText.getEditableText().toString().equals("")
						&&isClickGetYanZhengMa==true){
					showDialog("短信验证码略有延迟,确认返回?", false, DIALOG_BACK, "等待", "返回");
				}else{
					finish();
				}
			}
		});
		mTishi=(TextView) findViewById(R.id.register_tishi);
		mPhoneYanZhengMa=(TextView) findViewById(R.id.register_phone_yanzhengma);
		mPhoneYanZhengMaShow=(LinearLayout) findViewById(R.id.register_phone_yanzhengma_show);
		mYanZhengMaEditText=(EditText) findViewById(R.id.register_yqnzhengma);
		mPassWord=(EditText) findViewById(R.id.register_password);
		mSecondPassWord=(EditText) findViewById(R.id.register_password2);
		mPhone=(EditText) findViewById(R.id.register_phone);
		et_choose_shoufashi=(EditText) findViewById(R.id.et_choose_shoufashi);
		bt_choose_shoufashi=(Button) findViewById(R.id.bt_choose_shoufashi);
		bt_choose_shoufashi.setOnClickListener(this);
		bt_choose_shoufashi.setText("选择收发室");
		
		
		
		
		mYanZhengMaEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			} 
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text counts as filled here; what the fields contain is checked
				// only on submit.
				if(s.toString()!=null&&!s.toString().equals("")){
					isFillYanZhengMa=true;
				}else{
					isFillYanZhengMa=false;
				}
				// mNext is enabled only when all five fields hold text and mLocalYanZhengMa is
				// non-null. This condition is re-evaluated only inside the watchers, so a
				// successful SMS send by itself does not enable the button until some field is
				// edited.
				if(isFillYanZhengMa&&isFillPassWord&&isFillSecondPassWord&&isFillPhone&&isFillShouFaShi&&mLocalYanZhengMa!=null){
					mNext.setEnabled(true);
				}else{
					mNext.setEnabled(false);
				}
			}
		});
		mPassWord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString()!=null&&!s.toString().equals("")){
					isFillPassWord=true;
				}else{
					isFillPassWord=false;
				}
				if(isFillYanZhengMa&&isFillPassWord&&isFillSecondPassWord&&isFillPhone&&isFillShouFaShi&&mLocalYanZhengMa!=null){
					mNext.setEnabled(true);
				}else{
					mNext.setEnabled(false);
				}
			}
		});
		mSecondPassWord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString()!=null&&!s.toString().equals("")){
					isFillSecondPassWord=true;
				}else{
					isFillSecondPassWord=false;
				}
				if(isFillYanZhengMa&&isFillPassWord&&isFillSecondPassWord&&isFillPhone&&isFillShouFaShi&&mLocalYanZhengMa!=null){
					mNext.setEnabled(true);
				}else{
					mNext.setEnabled(false);
				}
			}
		});
		mPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString()!=null&&!s.toString().equals("")){
					isFillPhone=true;
				}else{
					isFillPhone=false;
				}
				if(isFillYanZhengMa&&isFillPassWord&&isFillSecondPassWord&&isFillPhone&&isFillShouFaShi&&mLocalYanZhengMa!=null){
					mNext.setEnabled(true);
				}else{
					mNext.setEnabled(false);
				}
			}
		});
		
		et_choose_shoufashi.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This field is filled from onActivityResult through setText, which also fires
				// this watcher and updates isFillShouFaShi.
				if(s.toString()!=null&&!s.toString().equals("")){
					isFillShouFaShi=true;
				}else{
					isFillShouFaShi=false;
				}
				if(isFillYanZhengMa&&isFillPassWord&&isFillSecondPassWord&&isFillPhone&&isFillShouFaShi&&mLocalYanZhengMa!=null){
					mNext.setEnabled(true);
				}else{
					mNext.setEnabled(false);
				}
			}
		});
		// The watchers above dereference mNext only on later text changes, so assigning it here,
		// before the user can type, is enough. The button starts disabled.
		mNext=(MyButton) findViewById(R.id.register_next);
		mNext.setEnabled(false);
		mNext.setOnClickListener(this);
		
		// The voice-code area stays hidden until the voice link is tapped and HANDLER_SHOWYUYIN
		// arrives.
		mPhoneYanZhengMaShow.setVisibility(View.INVISIBLE);
		
		String tishi="点击\"下一步\"即表示您同意<font color='red'>《玮家服务条款和隐私政策》</font>";
		
		// Html.fromHtml renders the font tag, so the terms title shows in red. Tapping anywhere on
		// the text view opens WeiJiaActivity.
		mTishi.setText(Html.fromHtml(tishi));
		
		mYanZhengMa=(Button) findViewById(R.id.register_yanzhengma_btn);
		
		mTishi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(RegisteredActivity.this,WeiJiaActivity.class);
				startActivity(i);
			}
		});
		
		mYanZhengMa.setOnClickListener(this);
		mPhoneYanZhengMa.setOnClickListener(this);
	}
	
	/**
	 * Uses a daemon timer. The first tick fires at once (delay 0), then one every 1000 ms. run()
	 * executes on the timer thread, so it only posts HANDLER_CHANGTIME and leaves the view changes
	 * to mHandler.
	 */
	private void startTimer(){
		mTimer=new Timer(true);
		mTimerTask=new TimerTask() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(HANDLER_CHANGTIME);
			}
		};
		mTimer.schedule(mTimerTask, 0,1000);
	}
	
	/**
	 * Nulls both references after cancelling, so a second call does nothing.
	 */
	private void stopTimer(){
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask=null;
		}
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getVerifycode(){
		// The countdown starts at once instead of waiting for the SMS response. A failed send only
		// shows a toast, and the countdown keeps running to its end.
		creatGetYanZhengMa();
		startTimer();
		isClickGetYanZhengMa=true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_yanzhengma_btn:
			//获取验证码
			if(CommonTools.isNetWorkAvailable()){
				String phone=mPhone.getEditableText().toString();
				if(CommonTools.CheckPhone(phone)){
					creatCheckPhone();
				}else{
					showDialog("您输入的手机号码无效,请重新输入。", true, DIALOG_PHONE_ERROR, null, null);
				}
			}else{
				Toaster.show("网络连接失败，请打开网络设置");
			}
			break;
		case R.id.bt_choose_shoufashi:
			Intent intent =new Intent();
			intent.setClass(RegisteredActivity.this, MeShouFSSearch.class);
			intent.putExtra("register", "register");
			startActivityForResult(intent, 0);
			break;
		// No request is made here. The loading view shows, and about a second later mHandler hides
		// it, disables this link and reveals the voice-code area.
		case R.id.register_phone_yanzhengma:
			CommonTools.setLoadingVisible(this, true);
			mHandler.sendEmptyMessageDelayed(HANDLER_SHOWYUYIN, 1000);
			break;
		case R.id.register_next:
			//下一步
			if(CommonTools.CheckPassWordLengh(mPassWord.getEditableText().toString())){
				if(isCheck()){
					//判断密码是否合法
					String password=mPassWord.getEditableText().toString();
					if(CommonTools.CheckPassWord(password)){
						//验证码由服务器随注册一起核对
						creatZhuCe();
					}else{
						Toaster.show(getString(R.string.nameerror));
					}
				}else{
					showDialog("密码输入不一致,请重新输入。", true, DIALOG_DIFPASSWORD, null, null);
				}
			}else{
				Toaster.show(getString(R.string.nameerror));
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode only, for any requestCode. On RESULT_OK it expects the extras Vid
		// and shoufashi; Vid is later sent with the registration.
		switch(resultCode){
		case RESULT_OK:
			Bundle bundle=data.getExtras();
			Vid=bundle.getString("Vid");
			shoufashi=bundle.getString("shoufashi");
			et_choose_shoufashi.setText(shoufashi);
			bt_choose_shoufashi.setText("修改收发室");
			break;
		}
	}
	
	/**
	 * 每次注册前先检查手机号是否注册过。如果注册过要提示。
	 */
	private void creatCheckPhone() {
		// Shows the loading view; both callbacks below hide it again.
		CommonTools.setLoadingVisible(this, true);
		// The bcode parameter comes from the user's actcode. With Base64.DEFAULT the output ends
		// in a newline, which the substring drops, and the result then goes through
		// CommonTools.charAt1. creatGetYanZhengMa and creatZhuCe repeat the same three steps.
		byte[] bt_bcode=UserManager.getMyActcode().getBytes();
		String strbcode = new String(Base64.encode(bt_bcode, Base64.DEFAULT));
		strbcode=strbcode.substring(0, strbcode.length()-1);
		
		Map<String, String> param = new HashMap<String, String>();
		
		param.put("mobile",CommonTools.string2UrlCode(mPhone.getEditableText().toString()));// 手机号
		param.put("bcode",CommonTools.charAt1(strbcode));// bcode
		
		GetDataManager.post4(Urls.CmdGet.CHECKMOBILE,param,
				new IVolleyResponse<ResultMessage>() { // 回调接口
					@Override
					public void onResponse(ResultMessage response) {
						CommonTools.setLoadingVisible(RegisteredActivity.this, false);
						if (response != null) {
							// Code 1 means the number is already registered, so only a toast
							// shows. Code -1 hands LoginActivity.renewActc a runnable that reruns
							// this check and a fallback error message. Any other code goes on to
							// request the SMS.
							if (response.getCode()==1) {// 手机号已注册
								Toaster.show("您的手机已注册");
							} else{if(response.getCode()==-1){
								LoginActivity.renewActc(new Runnable() {
									@Override
									public void run() {
										creatCheckPhone();
									}
								}, Message.obtain(mHandler, new Runnable() {
									@Override
									public void run() {
										Toaster.show(R.string.error);
									}
								}));
							}else{
								getVerifycode();
						}}
						} else {// 失败了，
							Toaster.show(R.string.error);
						}
					}

					@Override
					public void onErrorListener(VolleyError volleyError) {
						CommonTools.setLoadingVisible(RegisteredActivity.this, false);
					}
				}, ResultMessage.class, getTag());
	}
	
	private void creatGetYanZhengMa(){
		byte[] bt_bcode=UserManager.getMyActcode().getBytes();
		String strbcode = new String(Base64.encode(bt_bcode, Base64.DEFAULT));
		strbcode=strbcode.substring(0, strbcode.length()-1);
		
		Map<String, String> param = new HashMap<String, String>();
		
		param.put("bcode",CommonTools.charAt1(strbcode));
		param.put("Mobile", CommonTools.string2UrlCode(mPhone.getEditableText().toString()));
		param.put("Type", "1");
		
		GetDataManager.post4(Urls.CmdGet.VERIFY,param,new IVolleyResponse<YanZhengMaData>() { // 回调接口
			@Override
			public void onResponse(YanZhengMaData response) {
				// All outcomes go through mHandler. On success the handler stores the phone
				// field's text at that moment as mLocalYanZhengMa. Code -1 hands renewActc a rerun
				// of this request and a failure message as its fallback.
				if(response!=null&&(response.getCode()==1)){//成功
					Message msg=Message.obtain();
					msg.what=HANDLER_GETYANZHENGMA;
					msg.obj=response;
					mHandler.sendMessage(msg);
				}else{
					if(response!=null&&response.getCode()==-1){
						LoginActivity.renewActc(new Runnable() {
							@Override
							public void run() {
								creatGetYanZhengMa();
							}
						}, mHandler.obtainMessage(HANDLER_GETYANZHENGMAFAIL));
					}else{
						mHandler.sendEmptyMessage(HANDLER_GETYANZHENGMAFAIL);
					}
				}
			}

			@Override
			public void onErrorListener(VolleyError volleyError) {
				mHandler.sendEmptyMessage(HANDLER_GETYANZHENGMAFAIL);
			}
		}, YanZhengMaData.class, getTag());
	}

	/**
	 * Sends phone, password, device IMEI as uuid, the chosen Vid and the entered code, each
	 * through string2UrlCode, plus bcode. The server checks the code as part of this request.
	 */
	private void creatZhuCe(){
		CommonTools.setLoadingVisible(RegisteredActivity.this, true);
		Map<String, String> param = new HashMap<String, String>();
		param.put("account",CommonTools.string2UrlCode(mPhone.getEditableText().toString()));
		param.put("passwd",CommonTools.string2UrlCode(mPassWord.getEditableText().toString()));
		param.put("uuid",CommonTools.string2UrlCode(CommonTools.getIMEI()));
		param.put("Vid",CommonTools.string2UrlCode(Vid));
		param.put("Verify",CommonTools.string2UrlCode(mYanZhengMaEditText.getEditableText().toString()));
		
		//获取bcode
		byte[] bt_bcode=UserManager.getMyActcode().getBytes();
		String strbcode = new String(Base64.encode(bt_bcode, Base64.DEFAULT));
		strbcode=strbcode.substring(0, strbcode.length()-1);
		param.put("bcode",CommonTools.charAt1(strbcode));
		
		GetDataManager.post4(Urls.CmdGet.REGISTER,param,new IVolleyResponse<RegisteredData>() { // 回调接口
			@Override
			public void onResponse(RegisteredData response) {
				// On success it stores Aid as the user id, flags the user as logged in and writes
				// the user info back before mHandler navigates away.
				if(response!=null&&(response.getCode()==1)){//成功
					UserManager.setUserId(response.Aid);
					UserManager.getUserInfo().isLogin=true;
					UserManager.setUserInfo(UserManager.getUserInfo());
					Message msg=Message.obtain();
                    msg.what=HANDLER_ZHUCE;
                    msg.obj=response;
                    mHandler.sendMessage(msg);
				}else{
					// A null response is a plain failure. Code -1 hands renewActc a rerun of this
					// request, with a refusal message carrying the response as fallback. Other
					// codes go straight to HANDLER_ZHUCE_REFUSED with the response, so the handler
					// can choose what to tell the user.
					if(response==null){
						mHandler.sendEmptyMessage(HANDLER_ZHUCEFAIL);
					}else if(response.getCode()==-1){
						LoginActivity.renewActc(new Runnable() {
							@Override
							public void run() {
								creatZhuCe();
							}
						}, mHandler.obtainMessage(HANDLER_ZHUCE_REFUSED, response));
					}else{
						mHandler.sendMessage(mHandler.obtainMessage(HANDLER_ZHUCE_REFUSED, response));
					}
					
				}
			}

			@Override
			public void onErrorListener(VolleyError volleyError) {
				mHandler.sendEmptyMessage(HANDLER_ZHUCEFAIL);
			}
		}, RegisteredData.class, getTag());
	}

	/**
	 * The left button always just dismisses. The right button dismisses too and finishes the
	 * activity only for DIALOG_BACK, so every other type is purely informational.
	 */
	private void showDialog(String Content,boolean isSigleButton,int type,String leftName,String RightName){
		final MyDialog dialog=new MyDialog(RegisteredActivity.this);
		dialog.setContent(Content, isSigleButton, leftName, RightName, type);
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
	 *比对密码 
	 *
	 * @return boolean
	 */
	private boolean isCheck(){
		// Exact string comparison. Two empty entries would match, but the enable condition already
		// requires both fields to be non-empty.
		if(!mPassWord.getEditableText().toString().equals(mSecondPassWord.getEditableText().toString())){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so it runs on the main
	 * looper. That lets the timer thread and the network callbacks safely hand it UI work.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_CHANGTIME:
				// Trace: the tick at 0 s turns 60 into 59, and the tick at about 59 s reaches 0.
				// The tick at about 60 s takes the else branch, which resets the count, re-enables
				// the button and stops the timer.
				if(mCountdownTime>0){
					mCountdownTime--;
					mYanZhengMa.setText(mCountdownTime+"秒后重新发送");
					mYanZhengMa.setEnabled(false);
				}else{
					isGetYanZhengMaTimeOut=true;
					mCountdownTime=60;
					mYanZhengMa.setText("重新发送");
					mYanZhengMa.setEnabled(true);
					stopTimer();
				}
				
				break;
			case HANDLER_SHOWYUYIN:
				mPhoneYanZhengMa.setEnabled(false);
				CommonTools.setLoadingVisible(RegisteredActivity.this, false);
				mPhoneYanZhengMaShow.setVisibility(View.VISIBLE);
				break;
			case HANDLER_GETYANZHENGMA:
				CommonTools.setLoadingVisible(RegisteredActivity.this, false);
				Toaster.show("验证码已发送");
				// This makes mLocalYanZhengMa non-null, but mNext is not re-evaluated here; that
				// waits for the next edit to one of the watched fields.
				mLocalYanZhengMa=mPhone.getEditableText().toString();
				break;
			case HANDLER_GETYANZHENGMAFAIL:
				Toaster.show("获取验证码失败");
				CommonTools.setLoadingVisible(RegisteredActivity.this, false);
				break;
			case HANDLER_ZHUCE_REFUSED:
				CommonTools.setLoadingVisible(RegisteredActivity.this, false);
				ResultMessage refusal=(ResultMessage) msg.obj;
				// Reads the refusal as a ResultMessage. Code 3 gets the wrong-code dialog; every
				// other code shows the server's message as a toast.
				if(refusal.getCode()==3){//验证码错误
					showDialog("验证码错误,请查询。", true, DIALOG_YANZHENGMAERROR, "确定", null);
				}else{
					Toaster.show(refusal.message);
				}
				break;
			case HANDLER_ZHUCE:
				CommonTools.setLoadingVisible(RegisteredActivity.this, false);
				// Closes the activities that ActivityTaskManager tracks, then opens HomeActivity.
				ActivityTaskManager.getInstance().closeAllActivity();
				Intent intent=new Intent();
				intent.setClass(RegisteredActivity.this, HomeActivity.class);
				startActivity(intent);
				break;
			case HANDLER_ZHUCEFAIL:
				CommonTools.setLoadingVisible(RegisteredActivity.this, false);
				Toaster.show("注册失败");
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Shows the same confirmation as the title's back button. super.onKeyDown is still called
		// in every case.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(isGetYanZhengMaTimeOut==false&&mYanZhengMaEditText.getEditableText().toString().equals("")
					&&isClickGetYanZhengMa==true){
				showDialog("短信验证码略有延迟,确认返回?", false, DIALOG_BACK, "等待", "返回");
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
