/*
 * Lets the user pick a mail room before sending. onCreate requests the room list from the server,
 * and the response goes through mHandler, which stores it in shouFSData and fills the list
 * adapter. Tapping a list row or the "other" row sets flag and the selection fields. The next
 * button then opens either the binding screen (flag 1) or YuFaJianActivity with the chosen room's
 * name and id (flag 2).
 */
package com.welrania.module.main.yuyuefa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.entity.SelectMailRoomInfo;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.me.shoufashi.MeShoufashi;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class SelectShouFaActivity extends LoadingAct implements View.OnClickListener{

	MyTitleView myTitleView;
	private TextView tv_other,tv_next,tv_otherside;
	private ImageView img_selectother;
	private RelativeLayout rl_selectother;
	private LinearLayout ll_other;
	private ListView mListView;
	private MyAdapter mMyAdapter;
	private RadioButton rb;
	private RadioButton rbChecked;
	private int isChange;
	/**
	 * Position of the checked row, or -1 when none; getView checks only this row's button, so the
	 * selection survives view recycling.
	 */
	private int checkedIndex = -1;
	private TextView tv_select_othershoufa;
	private SelectMailRoomInfo shouFSData;
	private String shouFSId;
	private String shouFSName;
	private String shouFSAddress;
	private String isopen;
	/**
	 * Stays 0 until a choice is made, becomes 1 after the other row is tapped and 2 after a list
	 * row is tapped; tv_next acts only on 1 or 2.
	 */
	private int flag;
	
	final static class ViewHolder{
		TextView tv_select_shoufa;
		RadioButton radio_selected;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selsect_transceiver);
		CommonTools.setLoadingVisible(this, true);
		myTitleView = (MyTitleView)findViewById(R.id.title);
    	myTitleView.setContent("选择收发室",true,false,null);
    	RequestSelectMailRoom();
		initView();
	}
	
	private void initView() {
		
		tv_select_othershoufa=(TextView)findViewById(R.id.tv_select_othershoufa);
		tv_otherside=(TextView)findViewById(R.id.tv_otherside);
		tv_otherside.setText("(以上都不是,请选择“其他”,重新绑定收发室)");
		
		tv_other=(TextView)findViewById(R.id.tv_other);
		tv_other.setVisibility(View.GONE);
		
		tv_next=(TextView)findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		
		ll_other=(LinearLayout)findViewById(R.id.ll_other);

		rl_selectother=(RelativeLayout)findViewById(R.id.rl_selectother);
		img_selectother=(ImageView)findViewById(R.id.img_selectother);
		
		mListView = (ListView)findViewById(R.id.selectshoufa);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				ListView listView=(ListView)parent;
				
						if(checkedIndex != position){
							// 手动取消之前选中的单选按钮（按钮的id即其所在位置）
							System.out.println("checkedIndex != arg2");
							// Rows are recycled, so the previously checked row's view is found by
							// subtracting the first visible position. For example, checked row 7
							// with first visible row 5 gives child 2. A negative result means that
							// row is scrolled above the screen, so only checkedIndex is updated.
							int childIndex = checkedIndex - listView.getFirstVisiblePosition();
							if(childIndex >= 0){
								View child = listView.getChildAt(childIndex);
								if(child != null){
									// Radio button ids equal their row position, as set in
									// getView, so the old index finds the old button.
									rb = (RadioButton)child.findViewById(checkedIndex);
									if(rb != null){
										rb.setChecked(false);
									}
									img_selectother.setBackgroundResource(R.drawable.btu_03_normal);
							        tv_next.setSelected(false);
								}
							}
							rbChecked = (RadioButton)v.findViewById(position);
							if(rbChecked != null){
								rbChecked.setChecked(true);
							}
							img_selectother.setBackgroundResource(R.drawable.btu_03_normal);
					        tv_next.setSelected(true);
				
							// The list has rows only once shouFSData is set, so the tapped
							// position indexes its Row list.
							shouFSId=shouFSData.Row.get(position).getId();
							shouFSName=shouFSData.Row.get(position).getName();
							isopen=shouFSData.Row.get(position).getIsopen();
							checkedIndex = position;
							
							flag=2;
						}
					}
		});
		
		ll_other.setOnClickListener(this);
		rl_selectother.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_selectother:
			flag=1;
			rl_selectother.setClickable(true);
			tv_next.setSelected(true);
			tv_next.setClickable(true);
			// Tapping other clears any list choice, so only one of the two kinds of selection is
			// active when next is pressed.
			if(rbChecked != null){
				rbChecked.setChecked(false);
				checkedIndex = -1;
			}
			img_selectother.setBackgroundResource(R.drawable.btu_press);
			break;
		case R.id.tv_next:
			
			// Choosing other leads to the mail room binding screen and closes this one.
			if(flag==1){
		        tv_next.setSelected(true);
				tv_next.setClickable(true);
				Intent intent = new Intent();
				intent.setClass(this, MeShoufashi.class);
				startActivity(intent);
				this.finish();
			}
			if(flag==2){
				
		        tv_next.setSelected(true);
				tv_next.setClickable(true);
				// Only rooms whose isopen is "1" go on to YuFaJianActivity with their name and id;
				// others stay on this screen with a toast.
				if(isopen.equals("1")){
					Intent intent = new Intent();
					intent.putExtra("SFSName", shouFSName);
					intent.putExtra("SFSId", shouFSId);
					intent.setClass(this, YuFaJianActivity.class);
					startActivity(intent);
					this.finish();
				}else{
					Toaster.show("该收发室暂不支持此项功能");
				}
				
			}

	        
			
			break;
			
		}
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns zero rows while the data or its Row list is absent, so the list is empty
			// before a response arrives.
			return shouFSData!=null && shouFSData.Row!=null ? shouFSData.Row.size():0;
		}

		@Override
		public Object getItem(int position) {
			return shouFSData.Row.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0; the item click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewholder;
			if(convertView == null){
				 viewholder = new ViewHolder(); 
				 convertView = (LinearLayout) LayoutInflater.from(SelectShouFaActivity.this).inflate(R.layout.row_selectshoufa_item, null); 
				 viewholder.tv_select_shoufa=(TextView)convertView.findViewById(R.id.tv_select_shoufa);
				 viewholder.radio_selected=(RadioButton)convertView.findViewById(R.id.radio_selected);
				 convertView.setTag(viewholder);
			}else{
				 viewholder = (ViewHolder)convertView.getTag();  
			}
			
			viewholder.tv_select_shoufa.setText(shouFSData.Row.get(position).getName());
			viewholder.radio_selected.setFocusable(false);
			// The button's id is its position, which the item click listener uses to find it.
			// Setting it non-focusable lets the row itself receive the click.
			viewholder.radio_selected.setId(position);
			viewholder.radio_selected.setChecked(position == checkedIndex);
			return convertView;
		}
	}
	
	/**
	 * Shows the hint under the list once data has arrived, otherwise the other text view. On
	 * failure, shouFSData keeps any earlier value.
	 */
	private void judgeData() {
		if(shouFSData != null){
			tv_other.setVisibility(View.GONE);
			tv_otherside.setVisibility(View.VISIBLE);
		}else{
			tv_other.setVisibility(View.VISIBLE);
			tv_otherside.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 请求收发室列表
	 */
	private void RequestSelectMailRoom() {
		CommonTools.setLoadingVisible(this, true);
		byte[] actcodeBytes = UserManager.getMyActcode().getBytes();
		String strBase64 = new String(Base64.encode(actcodeBytes, Base64.DEFAULT));
		// Base64.DEFAULT ends its output with a newline, which this substring drops before the
		// value goes to charAt1 as bcode.
		String trimmed = strBase64.substring(0, strBase64.length() - 1);

		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		params.put("Aid", UserManager.getUserInfo().mAid);
		GetDataManager.post4(Urls.CmdGet.SELECTMAILROOM, params, new IVolleyResponse<SelectMailRoomInfo>() {
			@Override
			public void onResponse(SelectMailRoomInfo response) {
				// Code 1 means success; the response is handed to mHandler, which stores it and
				// fills the list.
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.obj = response;
					msg.what = HANDLER_GETSUCESS;
					mHandler.sendMessage(msg);
				}else if(response != null && response.getCode() == -1){
					// Code -1 renews the act code, then sends the request again once it is stored.
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							RequestSelectMailRoom();
						}
					}, Message.obtain(mHandler, new Runnable() {
						@Override
						public void run() {
							CommonTools.setLoadingVisible(SelectShouFaActivity.this, false);
							Toaster.show("无收发室，请选择”其他“绑定收发室！");
						}
					}));
				}else{
					CommonTools.setLoadingVisible(SelectShouFaActivity.this, false);
					Toaster.show("无收发室，请选择”其他“绑定收发室！");
				}
			}
			// Network errors are reported through mHandler as HANDLER_GETFAIL, which hides the
			// loader and shows a generic error.
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_GETFAIL);
			}
		}, SelectMailRoomInfo.class, getTag());
	}
	
	/**
	 * What codes for the messages sent to mHandler.
	 */
	private final int HANDLER_GETSUCESS = 2;
	private final int HANDLER_GETFAIL = 3;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETSUCESS:
				CommonTools.setLoadingVisible(SelectShouFaActivity.this, false);
				shouFSData = (SelectMailRoomInfo) msg.obj;
				// The adapter is created and attached on the first success. Later responses, such
				// as one after a renewal, only refresh it.
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
					mListView.setAdapter(mMyAdapter);
				} else {
					mMyAdapter.notifyDataSetChanged();
				}
				judgeData();
				break;
			case HANDLER_GETFAIL:
				CommonTools.setLoadingVisible(SelectShouFaActivity.this, false);
				Toaster.show(getString(R.string.error));
				judgeData();
				break;
			}
		}
	};
}
