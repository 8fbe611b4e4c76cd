/*
 * Shows the signed-in user's bound mail rooms in a list, lets them add one through a search screen
 * and delete one after confirming. The list request in CreateSelectMailRoom and the delete request
 * in deleteShoufashi both answer through mHandler, whose message codes decide how the list, the
 * add area and the empty-state text are updated. shouFaShiInfoData is the shared state. The
 * handler swaps it for each response, and the adapter and row-click listener read its Row list by
 * position. Every delete, whether it succeeds or fails, ends in a fresh list request.
 */
package com.welrania.module.me.shoufashi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.data.ShouFaShiInfoData;
import com.welrania.module.me.data.ShouFaShiRow;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyDialog;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeShoufashi extends LoadingAct {
	private TextView textView1;
	RelativeLayout mAddLayout;
	MyTitleView myTitle;
	Button mAdd;
	/**
	 * Position of the last tapped row. -1 means no row has been tapped yet, so the first tap skips
	 * the previous-button lookup.
	 */
	private int checkedIndex = -1;
	private ListView mListView;
	private MyAdapter mMyAdapter;
	/**
	 * Starts as an empty object so the adapter has something to read. The handler later replaces
	 * it, and it can become null when a message carries no object.
	 */
	ShouFaShiInfoData shouFaShiInfoData=new ShouFaShiInfoData();
	/**
	 * Goes up by one for each successful list load and down by one for each successful delete.
	 */
	public int addNumber=0;
	/**
	 * Filled from the tapped row. tempid is also overwritten by a row's delete button, and
	 * deleteShoufashi sends whatever value it holds at that moment.
	 */
	private String tempNmae;
	private String tempaddress;
	private String tempid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_shoufashi);
		textView1 = (TextView) findViewById(R.id.textView1);
		// onResume fetches the list again, so a fresh launch sends this request twice.
		CreateSelectMailRoom();
		mAddLayout = (RelativeLayout) findViewById(R.id.RelativeLayout);
		myTitle = (MyTitleView) findViewById(R.id.title);
		myTitle.setContent("我的收发室", true, false, null);
		mAdd = (Button) findViewById(R.id.shoufashi_add);
		mAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MeShoufashi.this, MeShouFSSearch.class);
				// The extra's key and value tell MeShouFSSearch that it was opened to add a mail
				// room.
				intent.putExtra("addsfs", "addsfs");
				startActivity(intent);
			}
		});
		
		mListView = (ListView) findViewById(R.id.search_record_listt);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("取position和id的值:" + position + "--" + id);
				ListView lv = (ListView) parent;

				// Tapping the row that is already selected does nothing.
				if (checkedIndex != position) {
					System.out.println("checkedIndex != arg2");
					// 取上次选中条目的按钮
					if (checkedIndex - lv.getFirstVisiblePosition() >= 0) {
						View item = lv.getChildAt(checkedIndex - lv.getFirstVisiblePosition());
						if (item != null) {// item有时为空，会导致空指针

							// The lookup works because getView sets each delete button's id to its
							// row position.
							lastCheckedButton = (Button) item.findViewById(checkedIndex);
						}
					}
					// 取此次选中条目的按钮
					checkedButton = (Button) view.findViewById(position);
					
					tempNmae = shouFaShiInfoData.Row.get(position).getName();
					tempaddress = shouFaShiInfoData.Row.get(position).getAddress();
					tempid=shouFaShiInfoData.Row.get(position).getId();
					
					checkedIndex = position;

				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads when returning from the search screen, so a newly added mail room appears.
		CreateSelectMailRoom();
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows when the data or its Row list is null, which keeps an empty
			// response from crashing the list.
			return shouFaShiInfoData != null && shouFaShiInfoData.Row != null
					? shouFaShiInfoData.Row.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return shouFaShiInfoData.Row.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 加载到convertView中,convertView为重用对象，当convertView为空的时候才new一个new
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (RelativeLayout) LayoutInflater.from(MeShoufashi.this).inflate(R.layout.activity_me_shoufashi_item, null);
				holder.tv_select_shoufa = (TextView) convertView.findViewById(R.id.tv_select_shoufashii);
				;
				holder.delete = (Button) convertView.findViewById(R.id.delete);
				holder.address = (TextView) convertView.findViewById(R.id.tv_select_julii);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_select_shoufa.setText(shouFaShiInfoData.Row.get(position).getName());
			holder.address.setText(shouFaShiInfoData.Row.get(position).getAddress());

			// Copies position into a final local for the click listener. tempid is read only when
			// the button is pressed.
			final int index = position;
			holder.delete.getId();

			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tempid=shouFaShiInfoData.Row.get(index).getId();
					showDialog("确定要删除吗?", false, DIALOG_DELETE, "是", "否");
				}
			});
			// A focusable button inside a ListView row would take the row's click, so this keeps
			// onItemClick firing.
			holder.delete.setFocusable(false);
			// 以条目位置作为按钮的ID
			holder.delete.setId(position);
			return convertView;
		}

		/**
		 * The argument is ignored. The adapter always reads shouFaShiInfoData directly.
		 */
		public void setArrayList(List<ShouFaShiRow> arrayList) {
			this.notifyDataSetChanged();
		}
	}

	static final class ViewHolder {
		TextView tv_select_shoufa;
		Button delete;
		TextView address;
	}

	private Button lastCheckedButton;
	private Button checkedButton;
	/**
	 * Dialog type passed into MyDialog and returned in its callback. It is a separate space from
	 * the handler codes, so it can share the value 1 with HANDLER_LIST.
	 */
	private final int DIALOG_DELETE = 1;

	/**
	 * The type given here comes back in the callback; only the left button with type DIALOG_DELETE
	 * deletes.
	 */
	private void showDialog(String Content, boolean isSigleButton, int type, String leftName, String RightName) {
		final MyDialog dialog = new MyDialog(this);
		dialog.setContent(Content, isSigleButton, leftName, RightName, type);
		dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {

			@Override
			public void leftButton(int type) {

				// The dialog is closed before the delete starts, so the loading indicator is not
				// covered.
				dialog.dismiss();
				switch (type) {
					case DIALOG_DELETE :
						deleteShoufashi();
						break;

					default :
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

	private void deleteShoufashi() {
		CommonTools.setLoadingVisible(this, true);
		// Base64.DEFAULT ends its output with a newline, and the next line cuts that last
		// character. For example, "abc" becomes "YWJj\n" and then "YWJj".
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		strBase64 = strBase64.substring(0, strBase64.length() - 1);

		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(strBase64));
		params.put("Vid", CommonTools.string2UrlCode(tempid));
		params.put("Aid", CommonTools.string2UrlCode(UserManager.getUserId()));
		GetDataManager.post4(Urls.CmdGet.SHOUFASHI_DELETE, params, new IVolleyResponse<ResultMessage>() {

			@Override
			public void onResponse(ResultMessage response) {
				// Code 1 means deleted, and -1 means the access code must be renewed. Anything
				// else, including a null response, counts as a failed delete.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_LIST_DELETE;
					msg.obj = response;
					mHandler.sendMessage(msg);
					addNumber--;
				} else if (response != null && response.getCode() == -1) {
					// Renews the access code and then retries the same delete. If renewal fails,
					// the given failure message goes to mHandler.
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							deleteShoufashi();
						}
					}, mHandler.obtainMessage(HANDLER_LISTFAIL_DELETE));
				}

				else {
					mHandler.sendEmptyMessage(HANDLER_LISTFAIL_DELETE);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_LISTFAIL_DELETE);
			}
		}, ResultMessage.class, getTag());
	}

	/**
	 * What-codes for mHandler. Codes 3 and 4 are success results for the list and the delete, and
	 * the others mark failures.
	 */
	private final int HANDLER_LIST = 1;
	private final int HANDLER_LISTFAIL = 2;
	private final int HANDLER_LISTFAIL_NULL = 6;

	private final int HANDLER_LIST_SHOUFASHI = 3;
	private final int HANDLER_LIST_DELETE = 4;
	private final int HANDLER_LISTFAIL_DELETE = 5;
	private final int HANDLER_LISTFAIL_DELETE_NULL = 7;
	
	
	private void CreateSelectMailRoom() {

		CommonTools.setLoadingVisible(this, true);
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		strBase64 = strBase64.substring(0, strBase64.length() - 1);

		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(strBase64));
		params.put("Aid", CommonTools.string2UrlCode(UserManager.getUserId()));
		GetDataManager.post4(Urls.CmdGet.SHOUFASHI, params, new IVolleyResponse<ShouFaShiInfoData>() {

			@Override
			public void onResponse(ShouFaShiInfoData response) {
				// Only code 1 delivers the data itself, and the handler swaps it into
				// shouFaShiInfoData.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_LIST_SHOUFASHI;
					msg.obj = response;
					mHandler.sendMessage(msg);
					addNumber++;
				}  else if (response == null) {
					mHandler.sendEmptyMessage(HANDLER_LISTFAIL);
				}  else if (response.getCode() == -1) {
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							CreateSelectMailRoom();
						}
					}, mHandler.obtainMessage(HANDLER_LISTFAIL));
				}
				
				else if(response.getCode()==4){
					CommonTools.setLoadingVisible(MeShoufashi.this, false);
					mAdd.setVisibility(View.GONE);
				}
				
				else if (response.getCode() < 4) {
					CommonTools.setLoadingVisible(MeShoufashi.this, false);
					mAdd.setVisibility(View.VISIBLE);
					
					// sendEmptyMessage leaves obj null, so HANDLER_LISTFAIL_NULL sets
					// shouFaShiInfoData to null and the adapter counts zero rows.
					mHandler.sendEmptyMessage(HANDLER_LISTFAIL_NULL);

				} else {
					mHandler.sendEmptyMessage(HANDLER_LISTFAIL_NULL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_LISTFAIL);
			}
		}, ShouFaShiInfoData.class, getTag());

	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread and every view
	 * change from the network callbacks goes through here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_LIST :
					CommonTools.setLoadingVisible(MeShoufashi.this, false);
					// The adapter is created on the first result only. Later results just notify
					// the adapter, because it reads the replaced field each time.
					if (mMyAdapter == null) {
						mMyAdapter = new MyAdapter();
						mListView.setAdapter(mMyAdapter);
					} else {
						mMyAdapter.notifyDataSetChanged();
						textView1.setVisibility(View.INVISIBLE);
					}
					break;
				case HANDLER_LISTFAIL :
					CommonTools.setLoadingVisible(MeShoufashi.this, false);
					Toaster.show(R.string.error);
					break;
				case HANDLER_LISTFAIL_NULL :
					CommonTools.setLoadingVisible(MeShoufashi.this, false);
					shouFaShiInfoData=(ShouFaShiInfoData) msg.obj;
					if (mMyAdapter == null) {
						mMyAdapter = new MyAdapter();
						mListView.setAdapter(mMyAdapter);
					} else {
						mMyAdapter.notifyDataSetChanged();
						textView1.setVisibility(View.VISIBLE);
					}
					break;
				case HANDLER_LIST_SHOUFASHI :
					CommonTools.setLoadingVisible(MeShoufashi.this, false);
					shouFaShiInfoData=(ShouFaShiInfoData) msg.obj;
					// Three or more bound rooms hide the add area and show a toast about the
					// three-room limit.
					if(shouFaShiInfoData.Row.size() >= 3){
						Toaster.show("最多绑定3个收发室，请删除再添加新的收发室");
						mAddLayout.setVisibility(View.GONE);
						textView1.setVisibility(View.INVISIBLE);
					}else{
						mAddLayout.setVisibility(View.VISIBLE);
					}
					Log.i("shouFaShiInfoData", shouFaShiInfoData.Row.size()+"");
					if (mMyAdapter == null) {
						mMyAdapter = new MyAdapter();
						mListView.setAdapter(mMyAdapter);
					} else {
						mMyAdapter.notifyDataSetChanged();
						textView1.setVisibility(View.INVISIBLE);
					}
					break;
				case HANDLER_LIST_DELETE :
					CommonTools.setLoadingVisible(MeShoufashi.this, false);
					// After a successful delete the list is fetched again rather than edited in
					// place.
					CreateSelectMailRoom();
					break;
				case HANDLER_LISTFAIL_DELETE :
					CommonTools.setLoadingVisible(MeShoufashi.this, false);
					// A failed delete also refetches, so the screen matches the server either way.
					CreateSelectMailRoom();
					break;

				default :
					break;
			}

			// Runs after every message. When the list has no rows, textView1 shows the red,
			// centered hint to add a mail room or check the network.
			if (mListView.getCount() == 0) {
				textView1.setTextColor(Color.RED);
				textView1.setGravity(Gravity.CENTER);
				textView1.setText("您还未绑定收发室，请点击下方按钮添加收发室；或者请检查是否联网");

			}

		};

	};


}
