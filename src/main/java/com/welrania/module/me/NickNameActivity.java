/*
 * Edits one text value and returns it: it reads the "name" and "title" extras, prefills the field,
 * uses the title as both header and hint, and on OK returns the text as "name" with result code
 * 101. OK is enabled only while the field is non-empty.
 */
package com.welrania.module.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvetec.express.R;
import com.welrania.ui.MyTitleView;

public class NickNameActivity extends Activity {

	private EditText mNickName;
	private Button mOk;
	private String mNickNameString;
	private String mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		mNickNameString = getIntent().getStringExtra("name");
		mTitle = getIntent().getStringExtra("title");
		
		MyTitleView title = (MyTitleView) findViewById(R.id.title);
		mOk = (Button) findViewById(R.id.nick_ok);
		// setText on the prefilled name runs after the watcher is attached, so a non-empty name
		// enables OK right away.
		mOk.setEnabled(false);
		mOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name",mNickName.getEditableText().toString());
				// Result code 101 is not RESULT_OK; MeActivity reads only the data.
				setResult(101,intent);
				finish();
			}
		});
		title.setContent(mTitle, true, false, null);
		
		mNickName = (EditText) findViewById(R.id.nick_name);
		mNickName.addTextChangedListener(new TextWatcher() {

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
				if(s.toString().equals("")){
					mOk.setEnabled(false);
				}else{
					mOk.setEnabled(true);
				}
			}
		});
		
		if(mNickNameString!=null){
			mNickName.setText(mNickNameString);
		}
		if(mTitle!=null){
			mNickName.setHint(mTitle);
		}
	}
}
