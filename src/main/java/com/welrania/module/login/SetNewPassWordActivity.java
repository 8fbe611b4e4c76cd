/*
 * Lets the user set a new password by typing it twice, then posts it with the phone number and
 * verification code carried in the launching intent. Two text watchers share the isFill flags, so
 * the Next button is enabled only while both fields hold text. A click runs the checks in order
 * (length, match, format, network) before the request is sent. Every result is routed through
 * mHandler, which hides the loading indicator and, on success, removes the two find-password
 * screens and finishes this one.
 */
package com.welrania.module.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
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

/**
 * 设置密码
 */
public class SetNewPassWordActivity extends LoadingAct {
	private EditText mFirstPassWord, mSecondPassWord;
	private MyButton mNext;
	/**
	 * One flag per field, each set by its field's watcher; the button is enabled only while both
	 * are true.
	 */
	private boolean isFillFirstPassWord, isFillSecondPassWord;
	/**
	 * Read once in onCreate; mPhone is sent as Account and mFromType is only compared in the
	 * success branch of mHandler.
	 */
	private String mPhone,mFromType;
	/**
	 * Message codes dispatched by mHandler's switch.
	 */
	private final int HANDLER_SET_SUCCESS = 1;
	private final int HANDLER_SET_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpassword);
		MyTitleView myTitle = (MyTitleView)this. findViewById(R.id.title);
		myTitle.setContent("重新设置密码", true, false, null);
		// The verification code is not read here but from the "yazhengma" extra at submit time.
		mPhone = getIntent().getStringExtra("phone");
		mFromType = getIntent().getStringExtra("type");
		mFirstPassWord = (EditText)this.findViewById(R.id.newpassword_first);
		mSecondPassWord = (EditText)this.findViewById(R.id.newpassword_second);
		mNext = (MyButton)this.findViewById(R.id.newpassword_next);
		// Starts disabled because neither watcher has yet seen text.
		mNext.setEnabled(false);
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			  // The length check reads only the second field and runs before the match check, so a
			  // too-short mismatched pair gets this toast rather than the mismatch dialog.
			  if(!CommonTools.CheckPassWordLengh(mSecondPassWord.getEditableText().toString())){
				  Toaster.show(getString(R.string.nameerror));
				return;
			}
				if(isCheck()){
					if(!CommonTools.CheckPassWord(mSecondPassWord.getEditableText().toString())){
						Toaster.show(getString(R.string.nameerror));
						return;
					}
					// Network availability is checked last, so an offline attempt still gets the
					// input checks but sends no request.
					if(CommonTools.isNetWorkAvailable()){
						creatSetNewPassWord();
					}else{
						Toaster.show("无网络连接，请开启！");
					}
				}else{
					showDialog("密码输入不一致,请重新输入.", true, 0, null, null);
					return;
				}
			
			}
		});

		mFirstPassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().equals("")) {
					isFillFirstPassWord = false;
				} else {
					isFillFirstPassWord = true;
				}
				// Example: first field filled, second empty gives true && false, so the button
				// turns off.
				if (isFillFirstPassWord && isFillSecondPassWord) {
					mNext.setEnabled(true);
				} else {
					mNext.setEnabled(false);
				}
			}
		});

		mSecondPassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().equals("")) {
					isFillSecondPassWord = false;
				} else {
					isFillSecondPassWord = true;
				}
				if (isFillFirstPassWord && isFillSecondPassWord) {
					mNext.setEnabled(true);
				} else {
					mNext.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Exact string comparison with no trimming, so "abc " and "abc" count as different.
	 */
	private boolean isCheck() {
		if (mFirstPassWord.getEditableText().toString()
				.equals(mSecondPassWord.getEditableText().toString())) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 提交新密码
	 */
	private void creatSetNewPassWord() {
		// The indicator shown here is hidden only by mHandler, on both success and failure.
		CommonTools.setLoadingVisible(SetNewPassWordActivity.this, true);
		// Base64.DEFAULT ends the encoded text with a newline, which the substring below drops
		// before the value goes to charAt1.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(),
				Base64.DEFAULT));
		String trimmed = strBase64.substring(0, strBase64.length()-1);
		Map<String,String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		// Taken from the first field, which isCheck has already found equal to the second.
		params.put("Passwd", mFirstPassWord.getEditableText().toString());
		params.put("Old_passwd", "");
		params.put("Account", mPhone);
		params.put("Type", "1");
		params.put("Verify", getIntent().getStringExtra("yazhengma"));
		GetDataManager.post4(Urls.CmdGet.PASSWDMODIFY,params ,
				new IVolleyResponse<ResultMessage>() {

					@Override
					public void onResponse(ResultMessage response) {
						// Only code 1 counts as success; a null response falls to the failure
						// path.
						if (response != null
								&& response.getCode() == 1) {
							mHandler.sendEmptyMessage(HANDLER_SET_SUCCESS);
						} else {
							// A -1 code renews the access code and then sends the same request again.
							// The loading indicator stays visible until a later response reaches
							// mHandler.
							if(response != null && response.getCode()==-1){
								LoginActivity.renewActc(new Runnable() {
									@Override
									public void run() {
										creatSetNewPassWord();
									}
								}, mHandler.obtainMessage(HANDLER_SET_FAIL));
							}else {
								mHandler.sendEmptyMessage(HANDLER_SET_FAIL);
							}
						}				
					}

					@Override
					public void onErrorListener(VolleyError error) {
						// Transport errors take the same failure path as a non-1 code.
						mHandler.sendEmptyMessage(HANDLER_SET_FAIL);
					}

				}, ResultMessage.class, getTag());
	}
    
	/**
	 * A Handler built with the no-argument constructor is bound to the creating thread's looper,
	 * here the activity's main thread, so the toasts and finish run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SET_SUCCESS:
				CommonTools.setLoadingVisible(SetNewPassWordActivity.this, false);
				Toaster.show("密码设置成功");
				// Both branches remove the same two entries and finish, so the type value does not
				// change the outcome.
				if(mFromType.equals("1")){
					ActivityTaskManager.getInstance().removeActivity("FindPassWordSecondActivity");
					ActivityTaskManager.getInstance().removeActivity("FindPassWordActivity");
					finish();
				}else{
					ActivityTaskManager.getInstance().removeActivity("FindPassWordSecondActivity");
					ActivityTaskManager.getInstance().removeActivity("FindPassWordActivity");
					finish();
				}
				break;
			case HANDLER_SET_FAIL:
				// Only the indicator is hidden; the fields keep their text so the user can submit
				// again.
				CommonTools.setLoadingVisible(SetNewPassWordActivity.this, false);
				Toaster.show("密码设置失败");
				break;
			}

		}
	};
	  /**
	   * Both buttons only dismiss the dialog, so it is purely informational, as in the mismatch
	   * message.
	   */
	  private void showDialog(String Content,boolean isSigleButton,int type,String leftName,String RightName){
			final MyDialog dialog = new MyDialog(this);
			dialog.setContent(Content, isSigleButton, leftName,RightName, type);
			dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {
				@Override
				public void leftButton(int type) {
					dialog.dismiss();
				}
				@Override
				public void RightButton(int type) {
					dialog.dismiss();
				}});
			dialog.showDialog();
		}
}
