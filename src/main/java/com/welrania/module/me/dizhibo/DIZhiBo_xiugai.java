/*
 * Shows a form for editing one saved address book entry and sends the edit or delete of that entry
 * to the server. The entry's id, name, phone, province, city, district, detail address and default
 * status arrive as intent extras and fill the form in initNext. Saving checks the name, region,
 * detail address and phone, then EditAddress posts the form. The delete button asks for
 * confirmation before Deladdress posts the removal. Network callbacks report back through
 * mHandler, which hides the loading view and shows a message or closes the screen.
 */
package com.welrania.module.me.dizhibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.AddaddressDetailInfo;
import com.welrania.module.me.shoufashi.address.ChangeAddressDialog;
import com.welrania.module.me.shoufashi.address.ChangeAddressDialog.OnAddressCListener;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Logg;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyDialog;
import com.welrania.ui.MyDialog.onDialogCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

//地址簿_xiugai
public class DIZhiBo_xiugai extends LoadingAct implements View.OnClickListener{
    /**
     * Despite its id, clicking this view opens the delete confirmation dialog set up in initNext.
     */
    private TextView nextButton;
    String name;

    String phone;
    String address;
    String  detailAddress;

    /**
     * Filled only by the region picker dialog and used just to rebuild the dzb_province text.
     */
    String sprovince;
    String scity;
    String sarea;
   /**
    * Region parts from the intent, joined with "-" to give the form's starting region text.
    */
   String mSheng;
    String mShi;
    String mQu;

    private EditText dzb_name;
    private EditText dzb_phone;
    private Button dzb_view;
    private TextView dzb_province;
    private Button dzb_xiangxi;
    private EditText dzb_xiangxi_text;
    private ToggleButton mToggleButton;
    /**
     * Entry id from the intent, sent as "addId" by both the edit and the delete request.
     */
    String addid;
    private String status,aid;

    /**
     * Values for msg.what that the network callbacks send to mHandler: 1 delete done, 2 and 4
     * generic error, 5 edit done, 6 edit rejected.
     */
    private final int HANDLER_DELETE = 0x0001;
    private final int HANDLER_FAIL = 0x0002;
    private final int HANDLER_ERROR = 0x0004;
    private final int HANDLER_EDIT = 0x0005;
    private final int HANDLER_EDITFAIL = 0x000006;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_DELETE:
                    CommonTools.setLoadingVisible(DIZhiBo_xiugai.this, false);
                    finish();
                    break;
                case HANDLER_FAIL:
                    CommonTools.setLoadingVisible(DIZhiBo_xiugai.this, false);
                    Toaster.show(R.string.error);
                    break;
                case HANDLER_ERROR:
                    CommonTools.setLoadingVisible(DIZhiBo_xiugai.this, false);
                    Toaster.show(R.string.error);
                    break;
                case HANDLER_EDITFAIL:
                    CommonTools.setLoadingVisible(DIZhiBo_xiugai.this, false);
                    break;
                case HANDLER_EDIT:
                    CommonTools.setLoadingVisible(DIZhiBo_xiugai.this, false);
                    // Only EditAddress sends HANDLER_EDIT, and it always attaches the
                    // ResultMessage, so this cast and getMessage have an object to work on.
                    ResultMessage toast = (ResultMessage) msg.obj;
                    Toaster.show(toast.getMessage());
                    finish();
            }
        };
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dizhibo_xiugai);
        // These extras must be read before initNext runs, because initNext copies them into the
        // form fields.
        addid  = getIntent().getStringExtra("addid");
        name  = getIntent().getStringExtra("name");
        phone  = getIntent().getStringExtra("phone");

        mSheng  = getIntent().getStringExtra("sheng");
        mShi  = getIntent().getStringExtra("shi");
        mQu  = getIntent().getStringExtra("qu");

        detailAddress  = getIntent().getStringExtra("detailAddress");
        Log.e("detailAddress-------",detailAddress+"");
        // "statusZhi" must be present, because initNext calls status.equals on it without a null
        // check.
        status  = getIntent().getStringExtra("statusZhi");
        Logg.d("status-------"+status);

        Button qiuxiao = (Button) findViewById(R.id.title_backtitle_back);
        Button  baocun = (Button) findViewById(R.id.title_messagetitle_message);
        TextView  titleView = (TextView) findViewById(R.id.title_contenttitle_content);
        titleView.setText("修改联系人");
        qiuxiao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        baocun.setOnClickListener(new View.OnClickListener() {
            // These flags are fields of the listener, not locals, so a flag that a click does not
            // reassign keeps the value left by the previous click.
            boolean phoneOk =true;//手机号码格式是否正确
            boolean addressOk =true;//地址格式是否正确
            boolean nameOk =false;//姓名格式是否正确
            boolean detailOk =false;//详细地址是否已填写
            @Override
            public void onClick(View v) {//点击保存修改
                // Accepts either 2 to 10 CJK characters or 3 to 20 ASCII letters and digits, and
                // never a mix. "张三" passes, while "Li" fails because two Latin letters are below
                // the minimum of 3.
                String regx = "(([\u4e00-\u9fa5]{2,10})|([a-zA-Z0-9]{3,20}))";
                String name = dzb_name.getText().toString();
                int detailLength = dzb_xiangxi_text.getText().toString().length();

                isHaveSpecialChar(name);
                if (isHaveSpecialChar(name)==false){
                    nameOk=true;
                }
                // Pattern.matches needs the whole name to fit the regex. On a mismatch only the
                // toast is shown and none of the other fields are checked.
                if(!Pattern.matches(regx,name)){
                    Toaster.show("请输入正确的姓名(10个中文字符，20个英文和数字字符组合)");
                }else {
                    if (name.length() > 0) {
                        nameOk = true;
                    }
                    if (isHaveSpecialChar(name) && !name.equals("")){
                        Toaster.show("请输入正确的姓名(10个中文字符，20个英文和数字字符组合)");
                        nameOk =false;
                    }
                    if (name.length() == 0) {//验证用户名不能为空
                        Toaster.show("请输入正确的姓名(10个中文字符，20个英文和数字字符组合)");
                        nameOk = false;
                    }
                    if(name.length()<2){//验证用户名是否过短
                        Toaster.show("请输入正确的姓名(10个中文字符，20个英文和数字字符组合)");
                        nameOk = false;
                    }
                    if (name.length() >20){
                        Toaster.show("请输入正确的姓名(10个中文字符，或者20个英文和数字字符组合)");
                        nameOk =false;
                    }

                    // The region text is at least "x-y-z" after a pick, so two characters or fewer
                    // is taken to mean no region was chosen.
                    int addressLength = dzb_province.getText().toString().length();//地址
                    if(addressLength <=2){//地址不能为空
                        Toaster.show("请选择省市区");
                        addressOk =false;
                    }
                    if(addressLength > 2){
                        addressOk =true;
                    }

                    // A detail address of exactly one character reassigns neither branch, so
                    // detailOk keeps its earlier value.
                    if(detailLength ==0){
                        Toaster.show("详细地址不能为空");
                        detailOk =false;
                    }
                    if(detailLength > 1){
                        detailOk =true;
                    }
                    //手机是否合法
                    int phoneLength = dzb_phone.getText().toString().length();
                    // The phone is checked by length only. For example, 11 digits pass, while 6 or
                    // 13 characters show the toast.
                    if(phoneLength < 7 || phoneLength > 12){
                        Toaster.show("请输入7-12位手机号");
                        phoneOk =false;
                    } else {
                        if (phoneLength >= 7 || phoneLength <= 11){
                            phoneOk =true;
                        }
                    }
                    // The request is sent only when all four flags hold after this click.
                    // Otherwise the toasts above are the only feedback.
                    if (phoneOk&&addressOk&&nameOk&&detailOk){
                        EditAddress();
                    }
                }
            }
        });
        initNext();
    }
    /**
     * Tests each character on its own against letters, digits and CJK ideographs and stops at the
     * first one that fails. "张三!" returns true at '!', and an empty string returns false.
     */
    public static boolean isHaveSpecialChar(String name) {
        String regex = "[a-zA-Z0-9\u4e00-\u9fa5]";
        boolean flag = false;
        for (int i = 0; i < name.length(); i++) {
            String str = String.valueOf(name.charAt(i));
            boolean j = str.matches(regex);
            if (!j) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    /**
     * Must run after setContentView and after the extras are read. It looks up every view, fills
     * them from the extras and attaches the listeners.
     */
    public void initNext() {
        nextButton = (TextView) findViewById(R.id.me_dizhibo_save);

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // With the type DIALOG_BACK, the left button ("是") runs the delete.
                    showDialog("确定要删除吗?", false, DIALOG_BACK, "是", "否");
            }
        });
        dzb_name =(EditText) findViewById(R.id.dizhibo_xingmingg);
        dzb_phone =(EditText) findViewById(R.id.dizhibo_phonee);
        dzb_view =(Button) findViewById(R.id.dizhibo_lianxirenn);
        dzb_province =(TextView) findViewById(R.id.dizhibo_provincee);
        dzb_xiangxi_text =(EditText) findViewById(R.id.dizhibo_detialaddresss);
        dzb_xiangxi =(Button) findViewById(R.id.dizhibo_xiangxidizhii);
        dzb_xiangxi.setOnClickListener(this);
        dzb_name.addTextChangedListener(mTextWatcher);
        dzb_phone.setText(phone);
        dzb_name.setText(name);
        // EditAddress splits this "province-city-district" text on "-" to get the three region
        // parameters.
        dzb_province.setText(mSheng+"-"+mShi+"-"+mQu);
        dzb_xiangxi_text.setText(detailAddress);
        mToggleButton = (ToggleButton) findViewById(R.id.me_dizhibo_check);

        // "1" checks the toggle and "2" clears it. Any other value leaves the toggle in its layout
        // default.
        if (status.equals("2")){
            mToggleButton.setChecked(false);
        }
        if (status.equals("1")){
            mToggleButton.setChecked(true);
        }
        // The toggle's state is written back into status, and EditAddress sends status as is.
        mToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToggleButton.isChecked()) {
                    status = "1";
                }
                else {
                    status = "2";
                }
            }
        });
        dzb_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system contact picker. The chosen contact arrives in onActivityResult,
                // which does not look at request code 0.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
            }
        });
        dzb_province.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(DIZhiBo_xiugai.this);
                // The dialog always opens preset to this city and district, not to the entry's
                // current region.
                mChangeAddressDialog.setAddress("北京","东城区", "");
                mChangeAddressDialog.show();
                mChangeAddressDialog.setAddresskListener(new OnAddressCListener() {
                    @Override
                    public void onClick(String province, String city, String area) {
                        sprovince = province;
                        scity = city;
                        sarea = area;
                        // This text is replaced in the same "-" joined form that EditAddress
                        // expects.
                        dzb_province.setText(sprovince + "-" + scity + "-" + sarea);
                    }
                });
            }

        });
        // Gives only an early hint when the name field loses focus. Save still runs the full name
        // checks.
        dzb_name.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (dzb_name.getText().length() < 2 ) {
                        Toaster.show("请输入正确的姓名");

                    }
                }
            }
        });


    }


    /**
     * Passed into MyDialog and handed back to the button callbacks, which switch on it to choose
     * the action.
     */
    private final int DIALOG_BACK           = 1;



    /**
     * Either button opens DiZhiBo_activity. The left one also shows a saved toast and closes this
     * screen, while the right one only dismisses the dialog.
     */
    private void showDialogback(String Content, boolean isSigleButton, final int type,  String leftName, String RightName){
        final MyDialog dialog = new MyDialog(this);
        dialog.setContent(Content, isSigleButton, leftName, RightName, type);
        dialog.setDialogCallBack(new onDialogCallBack() {

            @Override
            public void leftButton(int type) {
                dialog.dismiss();
                switch (type) {
                    case DIALOG_BACK:
                        Toaster.show("保存成功");
                        Intent intent = new Intent();
                        intent.setClass(DIZhiBo_xiugai.this,
                                DiZhiBo_activity.class);
                        startActivity(intent);
                        finish();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void RightButton(int type) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        DiZhiBo_activity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }
    /**
     * Confirmation dialog for deletion: the left button with type DIALOG_BACK deletes, and the
     * right button only closes the dialog.
     */
    private void showDialog(String Content, boolean isSigleButton, final int type,  String leftName, String RightName){
        final MyDialog dialog = new MyDialog(this);
        dialog.setContent(Content, isSigleButton, leftName, RightName, type);
        dialog.setDialogCallBack(new onDialogCallBack() {

            @Override
            public void leftButton(int type) {
                dialog.dismiss();
                switch (type) {
                    case DIALOG_BACK:
                        // The delete request is sent and the screen finishes at once, without
                        // waiting for the server's answer.
                        Deladdress();
                        finish();
                        break;

                    default:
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

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {

            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null,
                    null);
            // The picked URI names a single contact, so the first row holds its name and id.
            cursor.moveToFirst();
            try {
                String username = cursor.getString(cursor
                        .getColumnIndex(Contacts.DISPLAY_NAME));

                String contactId = cursor.getString(cursor
                        .getColumnIndex(Contacts._ID));

                Cursor phone = contentResolver.query(Phone.CONTENT_URI,
                        null,
                        Phone.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);
                // Each phone row overwrites the fields, so the last number listed wins. With no
                // phone rows, both fields keep their earlier text.
                while (phone.moveToNext()) {
                    String usernumber = phone
                            .getString(phone
                                    .getColumnIndex(Phone.NUMBER));

                    dzb_phone.setText(usernumber);

                    dzb_name.setText(username);

                }
            } catch (Exception e) {
                // Any failure while reading the contact clears both fields, so a half-read name
                // and number are never left behind.
                dzb_phone.setText("");
                dzb_name.setText("");
            }
        }
    }
    @Override
    public void onClick(View v) {

    }

    /**
     * Runs every change to the name through CommonTools.StringFilter and writes back the filtered
     * text when it differs.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editable =dzb_name.getText().toString();
            String str = CommonTools.StringFilter(editable);
            if(!editable.equals(str)){
                // setText fires this watcher again, but the second pass finds the text already
                // filtered and stops. The cursor is moved to the end so typing continues after the
                // text.
                dzb_name.setText(str);
                dzb_name.setSelection(str.length());
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    //删除地址簿条目
private void Deladdress() {
    // Turns on the loading view, which the handler turns off again when a result arrives.
    CommonTools.setLoadingVisible(this, true);
    // With Base64.DEFAULT the encoded string ends in a newline, so dropping the last character
    // removes that newline before charAt1 processes it.
    String strBase64 = new String(android.util.Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
    String getkeys = strBase64.substring(0,strBase64.length()-1);
    Map<String, String> params = new HashMap<String, String>();
    params.put("bcode", CommonTools.charAt1(getkeys));
    params.put("addId",addid);//地址簿条目ID
    GetDataManager.post4(Urls.CmdGet.DIZHIBO_Deladdress, params, new IVolleyResponse<ResultMessage>() {

        @Override
        public void onResponse(ResultMessage response) {
            // Only code 1 counts as success. Anything else, including a null response, leads to a
            // renewal or a failure message.
            if (response != null && response.getCode() == 1) {
                Message msg = Message.obtain();
                msg.what = HANDLER_DELETE;
                msg.obj = response;
                mHandler.sendMessage(msg);
            } else {
                // On code -1 a new act code is created, and once it is stored the same delete
                // request is sent again with a freshly built bcode.
                if (response != null && response.getCode() == -1) {
                    LoginActivity.renewActc(new Runnable() {
                        @Override
                        public void run() {
                            Deladdress();
                        }
                    }, mHandler.obtainMessage(HANDLER_FAIL));
                }else {
                    mHandler.sendEmptyMessage(HANDLER_FAIL);
                }

            }
        }

        @Override
        public void onErrorListener(VolleyError error) {
            // A transport error shows the same generic error as a rejected request.
            mHandler.sendEmptyMessage(HANDLER_FAIL);
        }

    }, ResultMessage.class, getTag());
    }
    //修改联系人地址

    private AddaddressDetailInfo        addAddress;

    /**
     * Posts the current form values, not the intent extras, so edits made on screen are what get
     * saved. Each value is URL-encoded except bcode, addId and status.
     */
    private void EditAddress() {
        CommonTools.setLoadingVisible(this, true);
        String strBase64 = new String(android.util.Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
        String getkeys = strBase64.substring(0,strBase64.length()-1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("bcode", CommonTools.charAt1(getkeys));
        params.put("addId",addid);//地址簿条目ID
        // Uses the logged-in user's id from UserManager, not anything in the form.
        params.put("Aid", CommonTools.string2UrlCode(UserManager.getUserId()));//会员账号
        params.put("name", CommonTools.string2UrlCode(dzb_name.getEditableText().toString()));//收件人姓名
        params.put("phone", CommonTools.string2UrlCode(dzb_phone.getEditableText().toString()));//手机号码
        // The province text has the form "省-市-区", so three parts fill all three fields. Two parts
        // give an empty area. region[1] needs at least two parts.
        String[] region = dzb_province.getText().toString().split("-");
        String area = "";
        // "广东-深圳-南山" splits into three parts and gives the area "南山". "广东-深圳" gives two parts and
        // an empty area.
        if (region.length == 3) {//判断点击的是城市还是区县
            area = region[2];
        } else if (region.length == 2) {
            area = "";
        }
        params.put("province", CommonTools.string2UrlCode(region[0]));//省
        params.put("city", CommonTools.string2UrlCode(region[1]));//市
        params.put("area", CommonTools.string2UrlCode(area));//区县
        params.put("address", CommonTools.string2UrlCode(dzb_xiangxi_text.getEditableText().toString()));//详细地址
        // Holds "1" or "2", following the toggle, or the original extra if the toggle was never
        // touched.
        params.put("status", status);//状态
        GetDataManager.post4(Urls.CmdGet.DIZHIBO_Edit, params, new IVolleyResponse<ResultMessage>() {

            @Override
            public void onResponse(ResultMessage response) {
                if (response != null && response.getCode() == 1) {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_EDIT;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                } else {
                    // On code -1 a new act code is created, and once it is stored the whole edit
                    // is sent again, reading the form fields anew.
                    if (response != null && response.getCode() == -1) {
                        LoginActivity.renewActc(new Runnable() {
                            @Override
                            public void run() {
                                EditAddress();
                            }
                        }, mHandler.obtainMessage(HANDLER_FAIL));
                    } else {
                        // Failures other than -1 show the server's own message rather than the
                        // generic error string; no answer at all shows the generic one.
                        mHandler.sendEmptyMessage(HANDLER_EDITFAIL);
                        Toaster.show(response != null ? response.getMessage() : getString(R.string.error));
                    }
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                // Network errors only hide the loading view and show the generic error, and the
                // screen stays open.
                mHandler.sendEmptyMessage(HANDLER_FAIL);
            }

        }, ResultMessage.class, getTag());
    }
    /**
     * 按下返回键执行
     */
    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity, and the extra finish call
        // closes it again explicitly.
        super.onBackPressed();
        this.finish();
    }

}
