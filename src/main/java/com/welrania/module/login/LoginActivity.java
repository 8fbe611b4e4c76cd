/*
 * Runs the login screen. On creation it asks the server for the latest version number and for an
 * access code, and it wires the account and password fields so the login button is enabled only
 * while both hold text. Network replies are turned into Messages for one of two Handlers:
 * mHandlerVersion takes version and access-code replies, and mHandler takes login replies. A
 * version or login reply with code -1 goes through renewActc, which fetches a new access code,
 * stores it and sends the request again. A successful login stores the user's id, access code and
 * name, marks the user logged in, closes the other activities and opens HomeActivity.
 */
package com.welrania.module.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.GuoAoApplication;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.module.login.data.LoginData;
import com.welrania.module.main.HomeActivity;
import com.welrania.module.me.data.ActcData;
import com.welrania.module.me.data.VersionData;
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

public class LoginActivity extends LoadingAct {
    private EditText mLoginEditText;
    private EditText mPassWordEditText;
    private MyButton mLoginBtn;
    private MyButton mZhuCe;
    private Button mFindPassWord;
    private TextView mContent;
    private TextView mName;
    private TextView mTime;
    /**
     * These two flags record whether the account field and the password field currently hold text.
     * Each watcher updates its own flag, then enables the login button only when both flags are
     * true.
     */
    private boolean isLoginChangeEnable;
    private boolean isPassWordChangeEnable;
    /**
     * Filled from the reply object of a successful login when mHandler handles HANDLER_LOGIN.
     */
    LoginData mLoginData;
    private ActcData mActcData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The version check and the access-code request are sent one after the other without
        // waiting. Each one shows the loading indicator, and every handler case for their replies
        // hides it again.
        creatVersion();
        creatActc();
        // Replies reach mHandlerVersion on the main looper, which cannot process them until
        // onCreate returns. By then init has already set mCurrentVersion, which the version
        // comparison reads.
        init();
    }

    /**
     * Posts an empty JSON body to the ACTC command. A reply with code 1 is passed with its data as
     * HANDLER_ACTC_SUCCESS. Any other reply, or an error, becomes HANDLER_ACTC_FAIL, which only
     * hides the loading indicator. A -1 reply here is not renewed, unlike the version and login
     * requests.
     */
    public void creatActc() {
        CommonTools.setLoadingVisible(this, true);
        JsonObject jsonP = new JsonObject();
        GetDataManager.post3(Urls.CmdGet.ACTC, jsonP, new IVolleyResponse<ActcData>() {

            @Override
            public void onResponse(ActcData response) {
                if (response != null && response.getCode() == 1) {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_ACTC_SUCCESS;
                    msg.obj = response;
                    mHandlerVersion.sendMessage(msg);
                } else {
                    mHandlerVersion.sendEmptyMessage(HANDLER_ACTC_FAIL);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                mHandlerVersion.sendEmptyMessage(HANDLER_ACTC_FAIL);
            }
        }, ActcData.class, getTag());
    }

    /** The access code that the last renewal brought, and when (SystemClock.uptimeMillis()). */
    private static String sRenewedActc;
    private static long sRenewedAt;

    /**
     * Renews the access code after the server refused a request with -1, and sends the request
     * again through retry once the new code is stored. When no new code comes, or the server
     * refuses a code that a renewal brought less than a minute ago, fail is sent instead: a newer
     * code would not help, and sending again would only loop.
     */
    public static void renewActc(final Runnable retry, final Message fail) {
        // Example: a renewal at uptime 10000 ms stores code X, and a request sent with X is
        // refused again at 40000 ms. Since 30000 < 60000, fail is sent without a new ACTC call. At
        // 75000 ms the window has passed, so a renewal is tried again.
        if (UserManager.getMyActcode() != null && UserManager.getMyActcode().equals(sRenewedActc)
                && SystemClock.uptimeMillis() - sRenewedAt < 60000) {
            // sendToTarget delivers the Message to the Handler it was obtained from, so the
            // caller's own failure case runs there.
            fail.sendToTarget();
            return;
        }
        GetDataManager.post3(Urls.CmdGet.ACTC, new JsonObject(), new IVolleyResponse<ActcData>() {

            @Override
            public void onResponse(ActcData response) {
                if (response != null && response.getCode() == 1) {
                    // creatLogin reads the code through UserManager.getMyActcode, so the code must
                    // be stored in UserManager before retry runs. The static myActcode and
                    // sRenewedActc get the same value, and that value is what the repeat check
                    // above compares against.
                    myActcode = sRenewedActc = response.Actcode;
                    sRenewedAt = SystemClock.uptimeMillis();
                    UserManager.setMyActcode(myActcode);
                    retry.run();
                } else {
                    fail.sendToTarget();
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                fail.sendToTarget();
            }
        }, ActcData.class, null);
    }

    /**
     * Asks the EDITION command for the server's version, sending Sort "2" in the JSON body. The
     * reply is compared with the installed versionName in mHandlerVersion.
     */
    public void creatVersion() {
        CommonTools.setLoadingVisible(this, true);
        // 参数表
        Map<String, String> params = new HashMap<String, String>();
        params.put("Sort", "2");
        Log.i("params", "params----" + params);
        JsonObject jsonP = new JsonObject();
        jsonP.addProperty("Sort", "2");
        GetDataManager.post3(Urls.CmdGet.EDITION, jsonP, new IVolleyResponse<VersionData>() {

            @Override
            public void onResponse(VersionData response) {
                if (response != null && response.getCode() == 1) {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SUCCESS;
                    msg.obj = response;
                    mHandlerVersion.sendMessage(msg);
                } else if (response != null && response.getCode() == -1) {
                    // A -1 reply renews the access code and calls creatVersion again. If renewal
                    // fails, the HANDLER_FAIL message goes to mHandlerVersion, which only hides
                    // the loading indicator.
                    renewActc(new Runnable() {
                        @Override
                        public void run() {
                            creatVersion();
                        }
                    }, mHandlerVersion.obtainMessage(HANDLER_FAIL));
                } else {
                    mHandlerVersion.sendEmptyMessage(HANDLER_FAIL);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                mHandlerVersion.sendEmptyMessage(HANDLER_FAIL);
            }
        }, VersionData.class, getTag());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPushInterface.onResume here is paired with JPushInterface.onPause in onPause below, so
        // the push library sees each visible period of this screen.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    private void init() {
        MyTitleView title = (MyTitleView) findViewById(R.id.title);
        title.setContent("登录", true, false, null);
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo;
        try {
            // If the package lookup fails, mCurrentVersion becomes empty. Any non-null server
            // version then differs from it, so the update prompt is shown.
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            mCurrentVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mCurrentVersion = "";
            e.printStackTrace();
        }
        mLoginEditText = (EditText) findViewById(R.id.login_login);
        mPassWordEditText = (EditText) findViewById(R.id.login_password);
        mLoginBtn = (MyButton) findViewById(R.id.login_denglu);
        mZhuCe = (MyButton) findViewById(R.id.login_zhuce);
        mFindPassWord = (Button) findViewById(R.id.login_findpassword);
        // The button starts disabled because both fields start empty. Only the two text watchers
        // below turn it on.
        mLoginBtn.setEnabled(false);
        mFindPassWord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // FromType "1" tells FindPassWordActivity which screen opened it.
                intent.putExtra("FromType", "1");
                intent.setClass(LoginActivity.this, FindPassWordActivity.class);
                startActivity(intent);
            }
        });

        mLoginEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // An empty account clears the flag. The button then becomes enabled only if the
                // password flag is also set.
                if (arg0.toString() == null || arg0.toString().equals("")) {
                    isLoginChangeEnable = false;
                } else {
                    isLoginChangeEnable = true;
                }
                if (isPassWordChangeEnable && isLoginChangeEnable) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }
            }
        });
        mPassWordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Mirrors the account watcher for the password, so typing or clearing either field
                // re-evaluates the button.
                if (arg0.toString() == null || arg0.toString().equals("")) {
                    isPassWordChangeEnable = false;
                } else {
                    isPassWordChangeEnable = true;
                }
                if (isPassWordChangeEnable && isLoginChangeEnable) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks run in order: password length, then password format, and either failure
                // shows the nameerror toast. After that the account must pass CheckPhone. Only
                // input that passes all three checks reaches creatLogin, and a failed phone check
                // shows the phone_error dialog.
                if (!CommonTools.CheckPassWordLengh(mPassWordEditText.getEditableText().toString())) {
                    Toaster.show(getString(R.string.nameerror));

                } else if (!CommonTools.CheckPassWord(mPassWordEditText.getEditableText().toString())) {
                    Toaster.show(getString(R.string.nameerror));
                } else if (CommonTools.CheckPhone(mLoginEditText.getEditableText().toString())) {
                    creatLogin();
                } else {
                    showDialog(getString(R.string.phone_error), true, DIALOG_PHONEERROR);
                }
            }
        });
        mZhuCe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goActivity(RegisteredActivity.class);
            }
        });
    }

    private final int DIALOG_PHONEERROR = 1;
    private final int DIALOG_LOGINRROR = 2;
    /**
     * mHandler switches on these codes, while mHandlerVersion switches on the codes declared below
     * it. The equal values 1 and 2 therefore never reach the same switch.
     */
    private final int HANDLER_LOGIN = 1;
    private final int HANDLER_LOGINFAIL = 2;
    private String mCurrentVersion = "";
    private VersionData mVersionData;

    private final int HANDLER_SUCCESS = 1;

    private final int HANDLER_FAIL = 2;
    private final int HANDLER_ACTC_SUCCESS = 5;
    private final int HANDLER_ACTC_FAIL = 6;

    /**
     * Handles replies from the version check, the screen's own access-code request and a failed
     * renewal in creatVersion. It is created on the main thread, so it runs its cases there.
     */
    Handler mHandlerVersion = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SUCCESS:
                    // 取消加载圈
                    CommonTools.setLoadingVisible(LoginActivity.this, false);
                    mVersionData = (VersionData) msg.obj;
                    // No prompt is shown when the server's version is missing. Otherwise the two
                    // strings are compared for equality, not by ordering, so any difference, such
                    // as server "1.2" and app "1.3", offers the update.
                    if (mVersionData == null || mVersionData.Version == null) {
                    } else if (!mVersionData.Version.equals(mCurrentVersion)) {
                        showUpdateDialog("存在新版本,是否更新", false, 0, "确定", "取消");
                    }
                    break;
                case HANDLER_ACTC_SUCCESS:
                    CommonTools.setLoadingVisible(LoginActivity.this, false);
                    mActcData = (ActcData) msg.obj;
                    // The code is kept in the static field and in UserManager, and creatLogin
                    // reads it from UserManager.
                    myActcode = mActcData.Actcode;
                    UserManager.setMyActcode(myActcode);
                    Log.i("myActcode", "LoginActivity:" + myActcode);

                    break;
                case HANDLER_ACTC_FAIL:
                    CommonTools.setLoadingVisible(LoginActivity.this, false);
                    break;
                case HANDLER_FAIL:
                    CommonTools.setLoadingVisible(LoginActivity.this, false);
                    break;
            }
        }

        ;
    };

    /**
     * The left button, shown as "确定", opens mVersionData.url with ACTION_VIEW. The right button
     * only closes the dialog. The type value is passed straight through to MyDialog.
     */
    private void showUpdateDialog(String Content, boolean isSigleButton, final int type, String leftName, String RightName) {
        final MyDialog dialog = new MyDialog(this);
        dialog.setContent(Content, isSigleButton, leftName, RightName, type);
        dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {

            @Override
            public void leftButton(int type) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // mVersionData is set in HANDLER_SUCCESS before this dialog is shown, so it holds
                // the reply that triggered the prompt.
                Uri content_url = Uri.parse(mVersionData.url);
                intent.setData(content_url);
                startActivity(intent);// 启动浏览器
            }

            @Override
            public void RightButton(int type) {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    /**
     * Shows a single-button message. Its left button dismisses the dialog, and its right callback
     * does nothing.
     */
    private void showDialog(String Content, boolean isSigleButton, final int type) {
        final MyDialog dialog = new MyDialog(this);
        dialog.setContent(Content, isSigleButton, null, null, type);
        dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {

            @Override
            public void leftButton(int type) {

                dialog.dismiss();
            }

            @Override
            public void RightButton(int type) {


            }
        });
        dialog.showDialog();
    }

    /**
     * Shared between instances and with the static renewActc. It holds the latest access code from
     * a successful ACTC reply.
     */
    public static String myActcode;

    private void creatLogin() {
        CommonTools.setLoadingVisible(this, true);
        String strBase64 = null;
        // The access code is Base64-encoded with Base64.DEFAULT, which ends the output with a
        // newline. For example, "abc" encodes to "YWJj" followed by a newline.
        strBase64 = new String(Base64.encode((UserManager.getMyActcode()).getBytes(), Base64.DEFAULT));
        Log.i("strBase64", "strBase64---" + CommonTools.charAt1(strBase64));
        // Drops that final newline character, leaving "YWJj" in the example above, before the
        // value goes through CommonTools.charAt1.
        String trimmed = strBase64.substring(0, strBase64.length() - 1);
        Log.i("bcode", "bcode----" + CommonTools.charAt1(trimmed) + "----" + CommonTools.getIMEI());
        // 参数表
        Map<String, String> params = new HashMap<String, String>();
        params.put("bcode", CommonTools.charAt1(trimmed));
        params.put("account", mLoginEditText.getEditableText().toString());
        params.put("passwd", mPassWordEditText.getEditableText().toString());
        params.put("uuid", CommonTools.getIMEI());
        // Unlike the JSON requests above, login sends a form-style map of bcode, account, passwd
        // and uuid through post4.
        GetDataManager.post4(Urls.CmdGet.LOGIN, params, new IVolleyResponse<LoginData>() {

            @Override
            public void onResponse(LoginData response) {
                // A -1 reply renews the access code and repeats the login with the new code. If
                // renewal gives up, mHandler receives HANDLER_LOGINFAIL and shows the login error
                // dialog.
                if (response != null && response.getCode() == -1) {
                    //如果错误，就取新的actc
                    renewActc(new Runnable() {
                        @Override
                        public void run() {
                            //取了之后，再次请求登录接口
                            creatLogin();
                        }
                    }, mHandler.obtainMessage(HANDLER_LOGINFAIL));
                } else if (response != null && response.getCode() == 1) {
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = HANDLER_LOGIN;
                    // A successful reply is handled one second later. The loading indicator stays
                    // up until then.
                    mHandler.sendMessageDelayed(msg, 1000);
                } else {
                    mHandler.sendEmptyMessage(HANDLER_LOGINFAIL);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                mHandler.sendEmptyMessage(HANDLER_LOGINFAIL);
            }
        }, LoginData.class, getTag());
    }

    /**
     * Handles login outcomes on the main thread. Success stores the session and leaves for
     * HomeActivity, and failure hides the loading indicator and shows login_error.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_LOGIN:
                    mLoginData = (LoginData) msg.obj;
                    CommonTools.setLoadingVisible(LoginActivity.this, false);
                    UserManager.setUserId(mLoginData.Aid);
                    // This uses the actcode from the last successful ACTC response, the screen's
                    // own or a renewal's, which the login was sent with.
                    UserManager.setMyActcode(myActcode);
                    // The account text typed on this screen is stored as the nickname after
                    // passing through string2UrlCode.
                    UserManager.setUserNickname(CommonTools.string2UrlCode(mLoginEditText.getEditableText().toString()));
                    // The isLogin flag is set on the object returned by getUserInfo, and that
                    // object is then passed back to setUserInfo.
                    UserManager.getUserInfo().isLogin = true;
                    UserManager.setUserInfo(UserManager.getUserInfo());
                    GuoAoApplication.setJPushTag();
                    // Other activities are closed before HomeActivity starts, and this one
                    // finishes itself afterwards, so HomeActivity ends up as the only screen left
                    // from this flow.
                    ActivityTaskManager.getInstance().closeAllActivity();
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case HANDLER_LOGINFAIL:
                    CommonTools.setLoadingVisible(LoginActivity.this, false);
                    showDialog(getString(R.string.login_error), true, DIALOG_LOGINRROR);
                    break;
            }
        }

        ;
    };

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
     * toast.
     */
    private long mPressedTime = 0;

    /**
     * 双击退出
     */
    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();// 获取当前时间
        // Example: a press at t shows the toast and records t. A second press at t+1500 finishes
        // the screen, while one at t+2500 shows the toast again and records the new time.
        if ((nowTime - mPressedTime) > 2000) {// 比较两次按键时间差
            Toaster.show("再按一次退出程序");
            mPressedTime = nowTime;
        } else {
            finish();
        }
    }

}
