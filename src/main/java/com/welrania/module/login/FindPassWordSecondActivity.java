/*
 * This screen runs the second step of password recovery. It shows the number passed on by
 * FindPassWordActivity and runs a 60-second resend countdown. The user can request the SMS again,
 * and the typed code is sent to the server for checking before SetNewPassWordActivity opens. A
 * java.util.Timer ticks once a second on its own thread and only posts HANDLER_CHANGTIME to
 * mHandler, so all countdown state and view changes happen on the main thread, as do network
 * results. Leaving with an empty code before the countdown has ever expired asks for confirmation,
 * from both the title's back arrow and the Back key.
 */
package com.welrania.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.module.login.data.YanZhengMaData;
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

public class FindPassWordSecondActivity extends LoadingAct {

    private MyButton mNext;
    private TextView mPhoneNumText;
    private TextView mPhoneYanZhengMa;
    private EditText mYanZhengMaEditText;
    private MyButton mYanZhengMa;
    /**
     * Arrives already URL-encoded from FindPassWordActivity and is sent to the server unchanged.
     */
    private String mPhoneNum = "";
    private LinearLayout mPhoneYanZhengMaShow;
    /**
     * Set to true when a countdown runs out. While it is false and no code has been typed, leaving
     * the screen needs confirmation.
     */
    private boolean isGetYanZhengMaTimeOut;
    private String FromType;

    /**
     * What-codes for mHandler. HANDLER_SENDPHONEYANZHENG is posted with a delay by
     * creatPhoneYanZhengMa rather than by a network callback.
     */
    private final int HANDLER_CHANGTIME = 1;
    private final int HANDLER_GETMESSAGESUCCESS = 2;
    private final int HANDLER_GETMESSAGEFAIL = 3;
    private final int HANDLER_CHECKSUCCESS = 4;
    private final int HANDLER_CHECKFAIL = 5;
    private final int HANDLER_CHECKTIMEOUT = 6;
    private final int HANDLER_SENDPHONEYANZHENG = 7;

    private final int DIALOG_CHECKFAIL = 1;
    private final int DIALOG_BACK = 2;

    /**
     * Both are null while no countdown runs. startTimer creates new ones without cancelling old
     * ones, so callers stop first (as HANDLER_GETMESSAGEFAIL does) or start only after expiry.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Holds the seconds left, and is reset to 60 whenever a countdown ends. The resend button only
     * becomes usable after that reset, so every restarted countdown begins from a full minute.
     */
    private int mCountdownTime = 60;

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Each tick lowers the count before showing it. Starting from 60, the first tick
                // (posted at once) shows 59 and the 60th shows 0. The 61st tick, about 60 seconds
                // after start, finds 0, resets the count, marks the timeout, re-enables resend and
                // stops the timer.
                case HANDLER_CHANGTIME:
                    if(mCountdownTime>0){
                        mCountdownTime--;
                        mYanZhengMa.setText(mCountdownTime + "秒后重新发送");
                        // The button is re-disabled on every tick, so it stays locked for the
                        // whole countdown even if something enabled it just before.
                        mYanZhengMa.setEnabled(false);
                    }else {
                        mCountdownTime=60;
                        isGetYanZhengMaTimeOut=true;
                        mYanZhengMa.setText("重新发送");
                        mYanZhengMa.setEnabled(true);
                        // Stopping the ticks here makes this expiry branch run only once per
                        // countdown.
                        stopTimer();
                    }
                    break;
                case HANDLER_CHECKSUCCESS:
                    CommonTools.setLoadingVisible(FindPassWordSecondActivity.this, false);
                    Intent i = new Intent();
                    i.putExtra("phone", mPhoneNum);
                    i.putExtra("type", FromType);
                    i.putExtra("yazhengma", mYanZhengMaEditText.getEditableText().toString());
                    i.setClass(FindPassWordSecondActivity.this, SetNewPassWordActivity.class);
                    startActivity(i);
                    break;
                case HANDLER_CHECKFAIL:
                    CommonTools.setLoadingVisible(FindPassWordSecondActivity.this, false);
                    // A wrong code, a null response and transport errors all end here. The
                    // single-button dialog only dismisses, so the user can edit the code and press
                    // Next again.
                    showDialog("验证码不正确,请重新输入", true, DIALOG_CHECKFAIL, null, null);
                    break;
                case HANDLER_CHECKTIMEOUT:
                    CommonTools.setLoadingVisible(FindPassWordSecondActivity.this, false);
                    showDialog("验证码已失效,请重新获取", true, DIALOG_CHECKFAIL, null, null);
                    break;
                // Shows the extra section and disables its trigger, so it can be used once.
                case HANDLER_SENDPHONEYANZHENG:
                    mPhoneYanZhengMa.setEnabled(false);
                    CommonTools.setLoadingVisible(FindPassWordSecondActivity.this, false);
                    mPhoneYanZhengMaShow.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_GETMESSAGESUCCESS:
                    CommonTools.setLoadingVisible(FindPassWordSecondActivity.this, false);
                    startTimer();
                    break;
                // A failure still restarts the countdown. stopTimer runs first so that no earlier
                // timer keeps ticking alongside the new 60-second run, and resend becomes
                // available again only after it.
                case HANDLER_GETMESSAGEFAIL:
                    CommonTools.setLoadingVisible(FindPassWordSecondActivity.this, false);
                    Toaster.show(getString(R.string.error));
                    stopTimer();
                    startTimer();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTaskManager.getInstance().putActivity("FindPassWordSecondActivity", this);
        setContentView(R.layout.activity_findpassword_second);
        MyTitleView title = (MyTitleView) findViewById(R.id.title);
        // Read under "type", the key FindPassWordActivity uses when it forwards its FromType.
        FromType = getIntent().getStringExtra("type");
        title.setContent("输入验证码", true, false, new MyTitleView.OnTitleCallBack() {

            @Override
            public void RightOnClick() {
            }

            @Override
            public void LeftOnClick() {

                // Confirmation is asked only while nothing has been typed and no countdown has
                // expired; otherwise the screen closes at once.
                if (mYanZhengMaEditText.getEditableText().toString().equals("")
                        && !isGetYanZhengMaTimeOut) {
                    showDialog("短信验证码略有延迟,确认返回?", false, DIALOG_BACK, "等待", "返回");
                }else{
                    finish();
                }
            }
        });
        mPhoneNum = getIntent().getStringExtra("phonenum");
        mPhoneNumText = (TextView) findViewById(R.id.findpassword_phonenum);
        mPhoneNumText.setText("+86 " + CommonTools.getPhoneNum(mPhoneNum));

        mYanZhengMa = (MyButton) findViewById(R.id.findpassword_yanzhengma_btn);
        mPhoneYanZhengMa = (TextView) findViewById(R.id.findpassword_phone_yanzhengma);
        mPhoneYanZhengMaShow = (LinearLayout) findViewById(R.id.findpassword_phone_yanzhengma_show);
        mPhoneYanZhengMa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                creatPhoneYanZhengMa();
            }
        });
        mYanZhengMa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                creatGetYanZhengMa();
            }
        });
        mNext = (MyButton) findViewById(R.id.findpassword_next);
        // The resend button starts disabled, and the countdown started at the end of onCreate
        // keeps it locked until expiry, because the previous screen has just had the SMS sent.
        mYanZhengMa.setEnabled(false);
        mNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // the server checks the code; SetNewPassWordActivity sends it again with the new password
                creatCheckYanZhengMa();
            }
        });
        mYanZhengMaEditText = (EditText) findViewById(R.id.findpassword_yanzhengma);
        mYanZhengMaEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if(arg0.toString().equals("")){
                    mNext.setEnabled(false);
                }else{
                    mNext.setEnabled(true);
                }

            }
        });
        // Starts the first countdown at once; the task posts its first tick with no delay.
        startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that it stops posting ticks to mHandler once the activity is gone.
        stopTimer();
    }

    /**
     * Asks VERIFY to send the SMS again, with Type "2" and no Verify field. Both success and
     * failure restart the countdown through mHandler, and -1 renews the activation code and reruns
     * this method.
     */
    private void creatGetYanZhengMa() {
        CommonTools.setLoadingVisible(FindPassWordSecondActivity.this, true);
        // bcode: Base64 of the activation code without its last character, encoded by charAt1
        String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
        // Removes the newline that Base64.DEFAULT appends at the end of its output.
        String trimmed = strBase64.substring(0, strBase64.length()-1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Mobile", mPhoneNum);
        params.put("Type", "2");
        params.put("bcode", CommonTools.charAt1(trimmed));
        GetDataManager.post4(Urls.CmdGet.VERIFY, params, new IVolleyResponse<YanZhengMaData>() {

            @Override
            public void onResponse(YanZhengMaData response) {
                if(response!=null && response.getCode()==1){
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = HANDLER_GETMESSAGESUCCESS;
                    mHandler.sendMessage(msg);
                }else if(response!=null && response.getCode()==-1){
                    // activation code rejected: renew it and retry
                    LoginActivity.renewActc(new Runnable() {
                        @Override
                        public void run() {
                            // The message handed to renewActc carries HANDLER_GETMESSAGEFAIL, so
                            // if it is sent the countdown restarts as it does for any other
                            // failure.
                            creatGetYanZhengMa();
                        }
                    }, mHandler.obtainMessage(HANDLER_GETMESSAGEFAIL));
                }else{
                    mHandler.sendEmptyMessage(HANDLER_GETMESSAGEFAIL);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                mHandler.sendEmptyMessage(HANDLER_GETMESSAGEFAIL);
            }
        }, YanZhengMaData.class, getTag());
    }

    /**
     * Sends the typed code in the Verify field to VERIFY. Code 1 moves on to
     * SetNewPassWordActivity, and -1 renews the activation code and reruns this method, with
     * HANDLER_CHECKFAIL as the fallback. Everything else, including null and transport errors,
     * shows the wrong-code dialog.
     */
    private void creatCheckYanZhengMa() {
        CommonTools.setLoadingVisible(FindPassWordSecondActivity.this, true);
        String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
        String trimmed = strBase64.substring(0, strBase64.length()-1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Mobile", mPhoneNum);
        params.put("Type", "2");
        // The code is sent as typed, without trimming; Next is enabled for any non-empty text.
        params.put("Verify", mYanZhengMaEditText.getEditableText().toString());
        params.put("bcode", CommonTools.charAt1(trimmed));
        GetDataManager.post4(Urls.CmdGet.VERIFY, params, new IVolleyResponse<ResultMessage>() {

            @Override
            public void onResponse(ResultMessage response) {
                if(response!=null && response.getCode()==1){
                    mHandler.sendEmptyMessage(HANDLER_CHECKSUCCESS);
                }else if(response!=null && response.getCode()==-1){
                    // Rerunning the method reads the typed code and UserManager.getMyActcode()
                    // again, so the retried request carries their values at that moment.
                    LoginActivity.renewActc(new Runnable() {
                        @Override
                        public void run() {
                            creatCheckYanZhengMa();
                        }
                    }, mHandler.obtainMessage(HANDLER_CHECKFAIL));
                }else{
                    mHandler.sendEmptyMessage(HANDLER_CHECKFAIL);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                mHandler.sendEmptyMessage(HANDLER_CHECKFAIL);
            }
        }, ResultMessage.class, getTag());
    }

    /**
     * Makes no network call. It shows the loading view for one second, after which
     * HANDLER_SENDPHONEYANZHENG hides it and reveals mPhoneYanZhengMaShow.
     */
    private void creatPhoneYanZhengMa() {
        CommonTools.setLoadingVisible(FindPassWordSecondActivity.this, true);
        mHandler.sendEmptyMessageDelayed(HANDLER_SENDPHONEYANZHENG, 1000);
    }

    private void startTimer(){
        // A daemon timer, so its thread does not keep the process alive on its own.
        mTimer = new Timer(true);
        mTimerTask = new TimerTask(){
            @Override
            public void run() {
                mHandler.sendEmptyMessage(HANDLER_CHANGTIME);
            }
        };
        // No initial delay and a one-second period. The task only posts to mHandler, because the
        // views it changes may be touched only on the main thread.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private void stopTimer(){
        // The null checks make repeated calls do nothing. The method runs at expiry, before each
        // restart after a failure, and in onDestroy.
        if(mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The left button only dismisses. The right one also finishes the activity for DIALOG_BACK, so
     * in the back-confirmation dialog left means wait and right means leave.
     */
    private void showDialog(String Content, boolean isSigleButton, final int type,  String leftName, String RightName ){
        final MyDialog dialog = new MyDialog(FindPassWordSecondActivity.this);
        dialog.setContent(Content, isSigleButton, leftName, RightName, type);
        dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {
            @Override
            public void leftButton(int type) {
                dialog.dismiss();
            }

            @Override
            public void RightButton(int type) {
                dialog.dismiss();
                switch (type){
                    case DIALOG_BACK:
                        finish();
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same guard as the title's back arrow. Returning true consumes the key, so the activity
        // stays open until the dialog's right button is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && mYanZhengMaEditText.getEditableText().toString().equals("")
                && !isGetYanZhengMaTimeOut) {
            showDialog("短信验证码略有延迟,确认返回?", false, DIALOG_BACK, "等待", "返回");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
