/*
 * Collects a shipment's sender and recipient addresses plus an optional note, then passes their
 * IDs on to the company-selection screen. onCreate reads the SFSName/SFSId extras, sets up the
 * title bar and calls initView to wire every view. The two add buttons open DiZhiBo_Xuanze for a
 * result (request code 1 for sender, 2 for recipient), and onActivityResult fills the matching
 * text views and stores the returned addid. Text watchers on those six views re-run checkAllValid,
 * which toggles the Next view's selected state. Next forwards the IDs and note only when all six
 * are filled.
 */
package com.welrania.module.main.yuyuefa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.module.me.dizhibo.DiZhiBo_Xuanze;
import com.welrania.ui.MyDialog;
import com.welrania.ui.MyTitleView;

public class YuFaJianActivity extends Activity implements android.view.View.OnClickListener{
	private TextView tv_fajianname, tv_phone, tv_address, tv_shoujianname,
			tv_shouphone, tv_shouaddress,tv_next;
	private EditText et_shuru;
	private ImageButton img_addfaaddress, img_add_shouaddress;
	private Button btn_file, btn_bigfoods, btn_contact, btn_specialpacage;
	/**
	 * faJianID and shouJianID are set only from address picks and stay null until then; shouFSID
	 * comes from the launching intent; all three are forwarded unchanged by Next.
	 */
	private String faJianID,shouFSID,shouJianID;
	private String flag;
	private boolean ischange=false;
	MyTitleView myTitleView;
	 /**
	  * Type tag handed to MyDialog and passed back to leftButton, so the switch there knows which
	  * action the dialog was opened for.
	  */
	 private final int DIALOG_BACK = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yu_fa_jian);
		myTitleView=(MyTitleView) findViewById(R.id.title);
		Intent intent=getIntent();
		String shouFSName=intent.getStringExtra("SFSName");
		 shouFSID=intent.getStringExtra("SFSId");
		// The left title action does not finish directly; it opens a confirmation dialog whose
		// left button ("是") leaves the screen.
		myTitleView.setContent(shouFSName, true, false, new MyTitleView.OnTitleCallBack(){

			@Override
			public void RightOnClick() {
			
				
			}

			@Override
			public void LeftOnClick() {
			showDialog("确定要放弃发件吗?",false,DIALOG_BACK,"是","否");
			}
			
		});
		initView();
	}
	/**
	 * Both buttons dismiss the dialog, and the right one does nothing else. Only the left button
	 * with type DIALOG_BACK navigates; other types fall through to default.
	 */
	private void showDialog(String Content,boolean isSigleButton,int type,String leftName,String RightName) {
		final MyDialog dialog=new MyDialog(YuFaJianActivity.this);
		dialog.setContent(Content, isSigleButton, leftName, RightName, type);
		dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {

			@Override
			public void leftButton(int type) {
				dialog.dismiss();
				switch (type) {
				case DIALOG_BACK:
					Intent intent=new Intent();
					// Goes back to SelectShouFaActivity and finishes this activity, so addresses
					// and the note typed here are dropped.
					intent.setClass(YuFaJianActivity.this, SelectShouFaActivity.class);
					startActivity(intent);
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
	private void initView() {
		tv_fajianname = (TextView) findViewById(R.id.tv_jijianname);
		tv_phone = (TextView) findViewById(R.id.tv_jijianphone);
		tv_address = (TextView) findViewById(R.id.tv_jijianaddress);
		tv_shoujianname = (TextView) findViewById(R.id.tv_shoujianname);
		tv_shouphone = (TextView) findViewById(R.id.tv_shoujianphone);
		tv_shouaddress = (TextView) findViewById(R.id.tv_shoujianaddress);
		et_shuru = (EditText) findViewById(R.id.et_shuru);
		img_addfaaddress = (ImageButton) findViewById(R.id.img_addjijian);
		img_add_shouaddress = (ImageButton) findViewById(R.id.img_addshoujian);
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_bigfoods = (Button) findViewById(R.id.btn_bigfoods);
		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_specialpacage = (Button) findViewById(R.id.btn_specialpacage);
		tv_next = (TextView) findViewById(R.id.tv_next);
		btn_file.setOnClickListener(this);
		btn_bigfoods.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		btn_specialpacage.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		img_addfaaddress.setOnClickListener(this);
		img_add_shouaddress.setOnClickListener(this);
		// setText in onActivityResult fires these watchers, so a completed pick updates the Next
		// state without any explicit call.
		tv_fajianname.addTextChangedListener(sjhTextChangedListener);
		tv_phone.addTextChangedListener(sjhTextChangedListener);
		tv_address.addTextChangedListener(sjhTextChangedListener);
		tv_shoujianname.addTextChangedListener(sjhTextChangedListener);
		tv_shouphone.addTextChangedListener(sjhTextChangedListener);
		tv_shouaddress.addTextChangedListener(sjhTextChangedListener);
		// Syncs Next with the layout's initial text before any address has been picked.
		checkAllValid();
	}

	/**
	 * True only when all six sender and recipient fields are non-empty; the note is not checked.
	 * The selected state is just the visual cue, and onClick still gates on the return value.
	 * Example: sender filled, recipient address empty → false, Next deselected, and a tap does
	 * nothing.
	 */
	private boolean checkAllValid() {
		boolean isValidate = (!tv_fajianname.getText().toString().equals("") && !tv_phone.getText().toString().equals("") && !tv_address.getText().toString().equals("")
				&& !tv_shoujianname.getText().toString().equals("") && !tv_shouphone.getText().toString().equals("") && !tv_shouaddress.getText().toString().equals("")
				);
		if (isValidate) {
			tv_next.setSelected(true);
		}else {
			tv_next.setSelected(false);
		}
		return isValidate;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A null result intent leaves every field and ID as it was.
		if (data!=null) {
			String name = data.getStringExtra("name");
			String phone=data.getStringExtra("phone");
			String shengshiqu=data.getStringExtra("address");
			String detailAddress=data.getStringExtra("detailAddress");
			// The request code picks the side, matching the codes used in onClick. The displayed
			// address is area plus detail joined with no separator.
			if (requestCode==1) {
				tv_fajianname.setText(name);
				tv_phone.setText(phone);
				faJianID=data.getStringExtra("addid");
				tv_address.setText(shengshiqu+detailAddress);
			}else if (requestCode==2) {
				tv_shoujianname.setText(name);
				tv_shouphone.setText(phone);
				tv_shouaddress.setText(shengshiqu+detailAddress);
				shouJianID=data.getStringExtra("addid");
				
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			if (checkAllValid()) {
				Intent intent=new Intent();
				intent.putExtra("shouFSID", shouFSID);
				intent.putExtra("FaJianId", faJianID);
				intent.putExtra("ShouJianId", shouJianID);
				// Appending "" turns the Editable into a String; an empty note is sent as an empty
				// string.
				intent.putExtra("BeiZhu", et_shuru.getText()+"");
				intent.setClass(YuFaJianActivity.this, SelectExpressCompanyActivity.class);
				startActivity(intent);
				// Finishing here means backing out of the company screen does not return to this
				// form.
				finish();
			}
			break;
		case R.id.img_addjijian:
			Intent intent_fajian = new Intent();
			// Both pickers get the same flag value; the two sides are told apart only by the
			// request code.
			intent_fajian.putExtra("flag", "1");
			intent_fajian.setClass(YuFaJianActivity.this, DiZhiBo_Xuanze.class);
			startActivityForResult(intent_fajian, 1);
			break;
		case R.id.img_addshoujian:
			Intent intent_shoujian = new Intent();
			intent_shoujian.putExtra("flag", "1");
			intent_shoujian.setClass(YuFaJianActivity.this, DiZhiBo_Xuanze.class);
			startActivityForResult(intent_shoujian, 2);
			break;
		case R.id.btn_file:
			et_shuru.requestFocus();
			if (et_shuru.getText().toString().equals("")) {
				et_shuru.setText(btn_file.getText().toString());
			} else {
				et_shuru.setText(et_shuru.getText().toString() + "," + btn_file.getText().toString());

			}
			// setText resets the cursor, so it is moved back to the end for further typing.
			et_shuru.setSelection(et_shuru.length());
			break;
		case R.id.btn_bigfoods:
			et_shuru.requestFocus();
			if (et_shuru.getText().toString().equals("")) {
				et_shuru.setText(btn_bigfoods.getText().toString());
			} else {
				et_shuru.setText(et_shuru.getText().toString() + "," + btn_bigfoods.getText().toString());
			}
			et_shuru.setSelection(et_shuru.length());
			break;
		case R.id.btn_contact:
			et_shuru.requestFocus();
			if (et_shuru.getText().toString().equals("")) {
				et_shuru.setText(btn_contact.getText().toString());
			} else {
				et_shuru.setText(et_shuru.getText().toString() + "," + btn_contact.getText().toString());
			}
			et_shuru.setSelection(et_shuru.length());
			break;
		case R.id.btn_specialpacage:
			et_shuru.requestFocus();
			if (et_shuru.getText().toString().equals("")) {
				et_shuru.setText(btn_specialpacage.getText().toString());
			} else {
				et_shuru.setText(et_shuru.getText().toString() + "," + btn_specialpacage.getText().toString());
			}
			et_shuru.setSelection(et_shuru.length());
			break;
		}
		
	}
		/**
		 * 文本监听
		 */
		private TextWatcher sjhTextChangedListener = new TextWatcher() {
			// Only this callback does work, re-validating after every change to any of the six
			// watched fields.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkAllValid();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

		}
		};
		

}
