/*
 * This screen runs the first step of recovering or changing a password. The user enters a phone
 * number and the server checks it. After a confirmation dialog, a verification SMS is requested
 * and FindPassWordSecondActivity opens. The Next button starts this chain only when the field is
 * non-empty and the number passes CommonTools.CheckPhone. Both network calls, creatCheckPhone and
 * then creatSendMessage, report back only by posting codes to mHandler, which hides the loading
 * view and picks the next step on the main thread. The intent extra FromType chooses the title and
 * is passed on as "type".
 */
package com.welrania.module.login;

import android.content.Intent;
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

public class FindPassWordActivity extends LoadingAct {

    private MyButton mNext;
    private EditText mPhone;
    /**
     * Read from the starting intent's "FromType" extra. "1" selects the forgot-password title and
     * any other value selects the change-password title; the value is forwarded unchanged to the
     * next screen.
     */
    private String FromType;

    /**
     * Dialog type codes, given to MyDialog and handed back to its callbacks. Only
     * DIALOG_SENDMESSAGE makes the right button do more than dismiss.
     */
    private final int DIALOG_PHONEERROR = 1;
    private final int DIALOG_SENDMESSAGE = 2;

    /**
     * What-codes for mHandler. They share numbers with the dialog codes, but the two sets are
     * never compared with each other.
     */
    private final int HANDLER_SENDMESSAGESUCCESS = 1;
    private final int HANDLER_SENDMESSAGEFAIL = 2;
    private final int HANDLER_CHECKPHONE = 3;
    private final int HANDLER_CHECKPHONEERROR = 4;
    private final int HANDLER_CHECKPHONEFAIL = 5;

    /**
     * This handler is created with the activity on the main thread, so network callbacks that post
     * here get their UI work (dialogs, toasts, navigation) run on that thread. Every branch first
     * hides the loading view that creatCheckPhone or creatSendMessage turned on.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_SENDMESSAGESUCCESS:
                    CommonTools.setLoadingVisible(FindPassWordActivity.this, false);
                    Intent intent = new Intent();
                    // The number is URL-encoded here. The next screen sends it to the server
                    // exactly as received, so it must not be encoded a second time there.
                    intent.putExtra("phonenum", CommonTools.string2UrlCode(mPhone.getEditableText().toString()));
                    intent.putExtra("type", FromType);
                    intent.setClass(FindPassWordActivity.this, FindPassWordSecondActivity.class);
                    startActivity(intent);
                    break;
                case HANDLER_SENDMESSAGEFAIL:
                    CommonTools.setLoadingVisible(FindPassWordActivity.this, false);
                    Toaster.show(getString(R.string.error));
                    break;
                case HANDLER_CHECKPHONE:
                    CommonTools.setLoadingVisible(FindPassWordActivity.this, false);
                    // The number passed the server check, so the user is asked to confirm. The
                    // right button (DIALOG_SENDMESSAGE) then calls creatSendMessage.
                    showDialog("我们将发送验证码短信到:\n" + mPhone.getEditableText().toString(),
                            false, DIALOG_SENDMESSAGE, "取消", "好");
                    break;
                case HANDLER_CHECKPHONEFAIL:
                    CommonTools.setLoadingVisible(FindPassWordActivity.this, false);
                    Toaster.show(getString(R.string.error));
                    break;
                // The server answered with a code other than 1 or -1. Its own message is shown,
                // and this screen closes, ending the flow.
                case HANDLER_CHECKPHONEERROR:
                    CommonTools.setLoadingVisible(FindPassWordActivity.this, false);
                    ResultMessage res = (ResultMessage) msg.obj;
                    Toaster.show(res.message);
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTaskManager.getInstance().putActivity("FindPassWordActivity", this);
        setContentView(R.layout.activity_findpassword);
        MyTitleView title = (MyTitleView) findViewById(R.id.title);
        FromType = getIntent().getStringExtra("FromType");
        // equals is called directly on the extra, so every intent that starts this screen must set
        // "FromType" or onCreate throws.
        if(FromType.equals("1")){
        	title.setContent("忘记密码", true, false, null);
        }else{
        	title.setContent("修改登录密码", true, false, null);
        }
        
        mPhone = (EditText) findViewById(R.id.findpassword_phone);
        mNext = (MyButton) findViewById(R.id.findpassword_next);
        // The button starts disabled because the field starts empty; the TextWatcher below keeps
        // it in step with the text.
        mNext.setEnabled(false);
        mNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The checks run in order: network first, then the number format, and only then
                // the server call. A bad format shows a single-button dialog and sends nothing.
                if(CommonTools.isNetWorkAvailable()){
                    if(CommonTools.CheckPhone(mPhone.getEditableText().toString())){
                        creatCheckPhone();
                    }else{
                        showDialog(getString(R.string.phone_error), true, DIALOG_PHONEERROR, null, null);
                    }
                }else{
                    Toaster.show("无网络连接，请开启！");
                }

            }
        });

        mPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any non-empty text enables Next, even a single space; the number's format is
                // judged only on click.
                if(!arg0.toString().equals("")){
                    mNext.setEnabled(true);
                }else{
                    mNext.setEnabled(false);
                }

            }
        });

    }

    /**
     * Builds a MyDialog whose left button only dismisses it. The right button dismisses it and
     * then acts on type, where only DIALOG_SENDMESSAGE does anything further, by starting the SMS
     * request.
     */
    private void showDialog(String Content, boolean isSigleButton, final int type,  String leftName, String RightName ){
        final MyDialog  dialog = new MyDialog(FindPassWordActivity.this);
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
                    case DIALOG_SENDMESSAGE:
                        creatSendMessage();
                        break;
                }
            }
        });
        dialog.showDialog();
    }


    /**
     * Asks the server (CHECKMOBILE) about the number while the loading view stays up until
     * mHandler gets a result code. Code 1 leads to the confirmation dialog and null to the generic
     * error. Code -1 leads to a renewal and a full rerun of this method. Any other code shows the
     * server's message and then calls finish().
     */
    private void creatCheckPhone() {
        CommonTools.setLoadingVisible(FindPassWordActivity.this, true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", CommonTools.string2UrlCode(mPhone.getEditableText().toString()));
        // bcode: Base64 of the activation code without its last character, encoded by charAt1
        String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
        // Base64.DEFAULT ends its output with a newline, and dropping the last character removes
        // that newline before charAt1 is applied.
        String trimmed = strBase64.substring(0, strBase64.length()-1);
        params.put("bcode", CommonTools.charAt1(trimmed));
        GetDataManager.post4(Urls.CmdGet.CHECKMOBILE, params, new IVolleyResponse<ResultMessage>() {

            @Override
            public void onResponse(ResultMessage response) {
                // Null is tested before getCode()==-1, so a null response never reaches a method
                // call.
                if(response!=null && response.getCode()==1){
                    Message msg = Message.obtain();
                    msg.what = HANDLER_CHECKPHONE;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }else if(response==null){
                    mHandler.sendEmptyMessage(HANDLER_CHECKPHONEFAIL);
                }else if(response.getCode()==-1){
                    // activation code rejected: renew it and retry
                    LoginActivity.renewActc(new Runnable() {
                        @Override
                        public void run() {
                            // The rerun builds a new request, reading the number and
                            // UserManager.getMyActcode() again. The message handed to renewActc is
                            // obtained from mHandler with HANDLER_CHECKPHONEFAIL, so if it is sent
                            // it lands in the generic-error branch.
                            creatCheckPhone();
                        }
                    }, mHandler.obtainMessage(HANDLER_CHECKPHONEFAIL));
                }else{
                    Message msg = Message.obtain();
                    msg.what = HANDLER_CHECKPHONEERROR;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                // Transport errors are handled the same way as a null response.
                mHandler.sendEmptyMessage(HANDLER_CHECKPHONEFAIL);
            }
        }, ResultMessage.class, getTag());
    }

    /**
     * Requests the verification SMS through VERIFY with Type "2" and no Verify field;
     * FindPassWordSecondActivity sends the same request with Verify added in order to check the
     * code. Success opens that screen, and -1 renews the activation code and reruns this method.
     * Null, any other code or a transport error shows the generic error and leaves this screen
     * open.
     */
    private void creatSendMessage() {
        CommonTools.setLoadingVisible(FindPassWordActivity.this, true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Mobile", CommonTools.string2UrlCode(mPhone.getEditableText().toString()));
        params.put("Type", "2");
        String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
        String trimmed = strBase64.substring(0, strBase64.length()-1);
        params.put("bcode", CommonTools.charAt1(trimmed));
        GetDataManager.post4(Urls.CmdGet.VERIFY, params, new IVolleyResponse<YanZhengMaData>() {

            @Override
            public void onResponse(YanZhengMaData response) {
                if(response!=null && response.getCode()==1){
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SENDMESSAGESUCCESS;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }else if(response!=null && response.getCode()==-1){
                    // activation code rejected: renew it and retry
                    LoginActivity.renewActc(new Runnable() {
                        @Override
                        public void run() {
                            creatSendMessage();
                        }
                    }, mHandler.obtainMessage(HANDLER_SENDMESSAGEFAIL));
                }else{
                    // Unlike creatCheckPhone, a rejected response here only shows a toast; the
                    // activity stays so the user can confirm again.
                    mHandler.sendEmptyMessage(HANDLER_SENDMESSAGEFAIL);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                mHandler.sendEmptyMessage(HANDLER_SENDMESSAGEFAIL);
            }
        }, YanZhengMaData.class, getTag());
    }
}
