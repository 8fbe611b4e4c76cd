/*
 * Form that adds an entry to the user's address book. A contact pick can fill name and phone, a
 * dialog fills the province-city-area line, and a toggle marks the usual address. The save button
 * runs check() and only then addAddress, which posts the fields to DIZHIBO_Add and closes the
 * screen on code 1. Any other outcome keeps the form open for another try.
 */
package com.welrania.module.me.dizhibo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.AddaddressDetailInfo;
import com.welrania.module.me.shoufashi.address.ChangeAddressDialog;
import com.welrania.module.me.shoufashi.address.ChangeAddressDialog.OnAddressCListener;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

//地址簿_新建
public class DiZhiBo_XinJian extends LoadingAct {
	private EditText dzb_name;
	private EditText dzb_phone;
	private TextView dzb_province;
	private EditText dzb_xiangxi_text;
	private ToggleButton mToggleButton;
	/**
	 * Sent as the address status: "2" until the toggle is checked and "1" while it is, the values
	 * SelAddressDetaiInfo reads.
	 */
	private String status = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dizhibo_xinjian);
		TextView titleView = (TextView) findViewById(R.id.title_contenttitle_content);
		titleView.setText("新建联系人");
		dzb_name = (EditText) findViewById(R.id.dizhibo_xingmingg);
		dzb_phone = (EditText) findViewById(R.id.dizhibo_phonee);
		dzb_province = (TextView) findViewById(R.id.dizhibo_provincee);
		dzb_xiangxi_text = (EditText) findViewById(R.id.dizhibo_detialaddresss);
		mToggleButton = (ToggleButton) findViewById(R.id.me_dizhibo_check);
		findViewById(R.id.title_backtitle_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_messagetitle_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//保存
				if (check()) {
					addAddress();
				}
			}
		});
		mToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = mToggleButton.isChecked() ? "1" : "2";
			}
		});
		((Button) findViewById(R.id.dizhibo_lianxirenn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0; onActivityResult doesn't check it, so this pick is the only
				// result it expects.
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
			}
		});
		dzb_province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(DiZhiBo_XinJian.this);
				// Only the dialog's starting selection; the field stays unset until the user
				// confirms.
				mChangeAddressDialog.setAddress("北京", "东城区", "");
				mChangeAddressDialog.show();
				mChangeAddressDialog.setAddresskListener(new OnAddressCListener() {
					@Override
					public void onClick(String province, String city, String area) {
						// Joined with "-" so addAddress can split it back, e.g. "北京-东城区-" when the
						// area is empty.
						dzb_province.setText(province + "-" + city + "-" + area);
					}
				});
			}
		});
		dzb_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = dzb_name.getText().toString();
				// Filtering happens inside onTextChanged. setText calls the watcher again, but the
				// filtered text then matches itself, so the loop ends after one pass; setSelection
				// puts the cursor back at the end.
				String str = CommonTools.StringFilter(editable);
				if (!editable.equals(str)) {
					dzb_name.setText(str);
					dzb_name.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** The checks of DIZhiBo_xiugai's save button. */
	private boolean check() {
		String name = dzb_name.getText().toString();
		// Accepts either 2–10 characters from the CJK range or 3–20 ASCII letters and digits,
		// never a mix: "张三" and "tom1" pass, "张a" and "ab" fail.
		if (!Pattern.matches("(([\u4e00-\u9fa5]{2,10})|([a-zA-Z0-9]{3,20}))", name)) {
			Toaster.show("请输入正确的姓名(10个中文字符，20个英文和数字字符组合)");
			return false;
		}
		// Fails while the region text has two characters or fewer, so an unset field fails and a
		// picked value such as "北京-东城区-" (7 characters) passes.
		if (dzb_province.getText().toString().length() <= 2) {
			Toaster.show("请选择省市区");
			return false;
		}
		if (dzb_xiangxi_text.getText().toString().length() == 0) {
			Toaster.show("详细地址不能为空");
			return false;
		}
		int phoneLength = dzb_phone.getText().toString().length();
		// Counts characters only, 7 to 12 inclusive: an 11-digit mobile passes, a 6-digit one
		// fails.
		if (phoneLength < 7 || phoneLength > 12) {
			Toaster.show("请输入7-12位手机号");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Any OK result is taken as a contact pick, whatever its request code.
			Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String username = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
				String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
				Cursor phone = getContentResolver().query(Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
				// Each phone number of the contact overwrites the last, so the field ends with the
				// final one; a contact without numbers changes neither field.
				while (phone != null && phone.moveToNext()) {
					dzb_phone.setText(phone.getString(phone.getColumnIndex(Phone.NUMBER)));
					dzb_name.setText(username);
				}
				if (phone != null) {
					phone.close();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	//新建地址簿条目
	private void addAddress() {
		CommonTools.setLoadingVisible(this, true);
		// Android's Base64.DEFAULT ends its output with a newline, which the substring below drops
		// before charAt1 gets the text.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length() - 1)));
		params.put("Aid", CommonTools.string2UrlCode(UserManager.getUserId()));//会员账号
		params.put("name", CommonTools.string2UrlCode(dzb_name.getText().toString()));//收件人姓名
		params.put("phone", CommonTools.string2UrlCode(dzb_phone.getText().toString()));//手机号码
		// split drops trailing empty strings, so "北京-东城区-" gives two parts; the length checks then
		// send "" for missing parts rather than throwing.
		String[] region = dzb_province.getText().toString().split("-");
		params.put("province", CommonTools.string2UrlCode(region[0]));//省
		params.put("city", CommonTools.string2UrlCode(region.length > 1 ? region[1] : ""));//市
		params.put("area", CommonTools.string2UrlCode(region.length > 2 ? region[2] : ""));//区县
		params.put("address", CommonTools.string2UrlCode(dzb_xiangxi_text.getText().toString()));//详细地址
		params.put("status", status);//状态
		GetDataManager.post4(Urls.CmdGet.DIZHIBO_Add, params, new IVolleyResponse<AddaddressDetailInfo>() {

			@Override
			public void onResponse(AddaddressDetailInfo response) {
				// Hidden first on every path, whether the save succeeded or not.
				CommonTools.setLoadingVisible(DiZhiBo_XinJian.this, false);
				if (response != null && response.getCode() == 1) {
					Toaster.show(response.getMessage());
					finish();
				} else if (response != null && response.getCode() == -1) {
					// a new access code for the next try
					new LoginActivity().creatActc();
					Toaster.show(R.string.error);
				} else {
					// Any other code shows the server's message; a null reply shows the generic
					// error.
					Toaster.show(response != null ? response.getMessage() : getString(R.string.error));
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				CommonTools.setLoadingVisible(DiZhiBo_XinJian.this, false);
				Toaster.show(R.string.error);
			}
		}, AddaddressDetailInfo.class, getTag());
	}
}
