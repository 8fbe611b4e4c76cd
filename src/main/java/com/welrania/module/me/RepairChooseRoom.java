/*
 * Opened for a result; a missing "list" extra shows an empty list. Tapping a row sets RESULT_OK
 * with the row's position as "index" and closes, so the caller maps that position back onto the
 * list it sent. Pressing back returns RESULT_CANCELED with no index.
 */
package com.welrania.module.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvetec.express.R;
import com.welrania.ui.MyTitleView;

import java.util.ArrayList;

/**
 * Lists the strings of the "list" extra under the "title" extra and returns the tapped one's
 * position as "index".
 */
public class RepairChooseRoom extends Activity {

	private ArrayList<String> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_room);
		mList = getIntent().getStringArrayListExtra("list");
		// Keeps the adapter from getting null.
		if (mList == null) {
			mList = new ArrayList<String>();
		}

		MyTitleView title = (MyTitleView) findViewById(R.id.title);
		title.setContent(getIntent().getStringExtra("title"), true, false, null);

		ListView listView = (ListView) findViewById(R.id.choose_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.view_choose_item, R.id.choose_item_name, mList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position in the list as sent, since the adapter neither sorts nor filters.
				intent.putExtra("index", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
