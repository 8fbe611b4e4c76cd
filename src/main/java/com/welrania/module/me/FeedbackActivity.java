/*
 * Lets the user type feedback and posts it to the server, with the submit button enabled only
 * while the text box is non-empty. A click saves the text in feedbackText and calls creatFeedback,
 * which shows the loading view and posts bcode (derived from the stored access code), the
 * URL-encoded text and the user id. A reply code of 1 shows a toast and closes the screen. A code
 * of -1 passes a retry and a failure message to LoginActivity.renewActc. Any other reply or a
 * network error hides the loading view and shows the error string. mHandler carries creatActc's
 * results to the main thread.
 */
package com.welrania.module.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.ActcData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends LoadingAct {

	EditText content;
	Button btn;
	/**
	 * Message what-codes that creatActc posts to mHandler; they only need to differ from each
	 * other.
	 */
	private final int HANDLER_ACTC_SUCCESS = 5;
	private final int HANDLER_ACTC_FAIL = 6;
	/**
	 * Hold the last successful access-code reply; creatFeedback does not read these fields but
	 * takes the code from UserManager.
	 */
	private ActcData mActcData;
	String feedbackText;
	public String myActcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_feedback);
		MyTitleView title = (MyTitleView) findViewById(R.id.title);
		title.setContent("反馈", true, false, null);
		content = (EditText) findViewById(R.id.content);
		btn = (Button) findViewById(R.id.tijiao);
		// The field starts empty and afterTextChanged fires only on edits, so the button must be
		// disabled here by hand.
		btn.setEnabled(false);
		Log.i("LoginActivity.myActcode", "myActcode111 set:" + (UserManager.getMyActcode() != null));
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the empty string disables submit, so text made only of spaces can still be
				// sent.
				if (!s.toString().equals("")) {
					btn.setEnabled(true);
				} else {
					btn.setEnabled(false);
				}
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field rather than only passed on, because the -1 retry reads it again
				// later.
				feedbackText = content.getEditableText().toString();
				creatFeedback(feedbackText);
			}
		});

		Log.i("LoginActivity.myActcode", "myActcode set:" + (UserManager.getMyActcode() != null));

	}

	/**
	 * Built without a Looper, so it binds to the thread running the field initializer, the main
	 * thread during activity construction; handleMessage therefore runs on the UI thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_ACTC_SUCCESS:
				 CommonTools.setLoadingVisible(FeedbackActivity.this, false);
				// Success messages from creatActc always carry the ActcData reply in obj; fail
				// messages carry nothing.
				mActcData = (ActcData) msg.obj;
				myActcode = mActcData.Actcode;
				Log.i("myActcode", "myActcode111 set:" + (myActcode != null));

				break;
			case HANDLER_ACTC_FAIL:
				CommonTools.setLoadingVisible(FeedbackActivity.this, false);
				break;
			}
		}
	};

	String str = "Hello!";
	String strBase64  =  new  String(Base64.encode(str.getBytes(), Base64.DEFAULT));
	String enToStr = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
	private void creatFeedback(String content) {
		 CommonTools.setLoadingVisible(this, true);

		Map<String, String> params = new HashMap<String, String>();
		// Base64.DEFAULT ends its output with a newline, which the substring drops before charAt1;
		// for example, a code "abc" encodes to "YWJj\n" and leaves "YWJj".
		String strBase64  =  new  String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length()-1)));
		params.put("Content", CommonTools.string2UrlCode(content));
		params.put("Aid", UserManager.getUserId());

		// The params map is posted to the FEEDBACK command, the reply is parsed as ResultMessage,
		// and the request is tagged with getTag().
		GetDataManager.post4(Urls.CmdGet.FEEDBACK, params, new IVolleyResponse<ResultMessage>() {

			@Override
			public void onResponse(ResultMessage response) {
				if (response != null && response.getCode()==1) {
					CommonTools.setLoadingVisible(FeedbackActivity.this, false);
					
					Toaster.show("提交成功");
					finish();

				}else if(response != null && response.getCode()==-1){
					// access code expired: request a new one and resubmit
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							// The retry sends feedbackText, the text captured at click time, once the
							// new code is stored.
							creatFeedback(feedbackText);
						}
					}, Message.obtain(mHandler, new Runnable() {
						@Override
						public void run() {
							CommonTools.setLoadingVisible(FeedbackActivity.this, false);
							Toaster.show(R.string.error);
						}
					}));
				}else{
					// Any reply other than 1 or -1, including null, shows the error and keeps the
					// screen and its text.
					CommonTools.setLoadingVisible(FeedbackActivity.this, false);
					Toaster.show(R.string.error);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				// A transport failure ends the same way as an unknown reply code: the loading view
				// is hidden and the text stays.
				CommonTools.setLoadingVisible(FeedbackActivity.this, false);
				Toaster.show(R.string.error);

			}
		}, ResultMessage.class, getTag());
	}

	/**
	 * Requests a new access code. Both outcomes go through mHandler, so myActcode is
	 * written and the loading view is hidden on the UI thread.
	 */
	private void creatActc() {
		CommonTools.setLoadingVisible(this, true);

		// The request body is an empty JSON object; the server needs no fields to issue a code.
		JsonObject jsonP = new JsonObject();

		GetDataManager.post3(Urls.CmdGet.ACTC, jsonP, new IVolleyResponse<ActcData>() {

			@Override
			public void onResponse(ActcData response) {
				// Only code 1 counts as success; a null reply or any other code takes the fail
				// path.
				if (response != null && response.getCode()==1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_ACTC_SUCCESS;
					msg.obj = response;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(HANDLER_ACTC_FAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_ACTC_FAIL);

			}
		}, ActcData.class, getTag());

	}
}
