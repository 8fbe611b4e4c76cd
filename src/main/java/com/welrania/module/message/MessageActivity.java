/*
 * Shows the current user's messages in a list and opens a tapped one in ShowMessageActivity.
 * onCreate wires the list, then calls creatMessage, which posts the user id and an encoded
 * activation code. Its response callback turns every outcome into a message for mHandler. The
 * handler hides the loading indicator and, on success, stores the response in mMyMessage, clears
 * the application's new-message flag, and creates or refreshes MyAdapter, which reads rows
 * straight from mMyMessage. A result code of -1 starts activation code renewal, which can rerun
 * the request.
 */
package com.welrania.module.message;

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
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.GuoAoApplication;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.message.data.MyMessages;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends LoadingAct{
	
	private ListView mListView;
	private MyMessages mMyMessage;
	private MyAdapter mMyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		MyTitleView titleView = (MyTitleView) findViewById(R.id.title);
		titleView.setContent("消息", true, false, null);
		mListView = (ListView) findViewById(R.id.message_listview);
		// A tap reads mMyMessage.Row by position, and the list only has rows once a response has
		// been stored, so this runs after a successful load.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MessageActivity.this, ShowMessageActivity.class);
				intent.putExtra("title", mMyMessage.Row.get(position).title);
				intent.putExtra("content", mMyMessage.Row.get(position).content);
				startActivity(intent);
			}
		});
		creatMessage();
	}
	
	/**
	 * 获取消息
	 */
	private void creatMessage() {
		CommonTools.setLoadingVisible(this, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Aid", UserManager.getUserId());
		// Base64.DEFAULT ends the encoding with a newline, which the substring cuts off before the
		// value is passed to charAt1.
		String bcode = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		params.put("bcode", CommonTools.charAt1(bcode.substring(0, bcode.length()-1)));
		GetDataManager.post4(Urls.CmdGet.MESSAGE, params, new IVolleyResponse<MyMessages>() {

			@Override
			public void onResponse(MyMessages response) {
				// Code 1 is success. Code -1 hands LoginActivity.renewActc a Runnable that repeats
				// this request plus a failure Message bound to mHandler. Anything else, including
				// a null response, is a failure.
				if (response != null && response.getCode() == 1) {
	               Message msg = Message.obtain();
	               msg.what = HANDLER_MESSAGE;
	               msg.obj = response;
	               mHandler.sendMessage(msg);
				} else if(response != null && response.getCode() == -1){
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatMessage();
						}
					}, mHandler.obtainMessage(HANDLER_MESSAGE_FAIL));
				}else{
	               mHandler.sendEmptyMessage(HANDLER_MESSAGE_FAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
	            mHandler.sendEmptyMessage(HANDLER_MESSAGE_FAIL);
			}
		}, MyMessages.class, getTag());
	}
	
	/**
	 * What codes for mHandler. The Handler is built with the activity, so list and loading updates
	 * run on the thread that created the activity.
	 */
	final private int HANDLER_MESSAGE = 1;
	final private int HANDLER_MESSAGE_FAIL = 2;
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case HANDLER_MESSAGE:
    			CommonTools.setLoadingVisible(MessageActivity.this, false);
    			GuoAoApplication.HasNewMessage = false;
    			mMyMessage = (MyMessages) msg.obj;
    			// The adapter is created on the first successful load and only notified after
    			// that, since it always reads the current mMyMessage.
    			if (mMyAdapter == null) {
    				mMyAdapter = new MyAdapter();
    				mListView.setAdapter(mMyAdapter);
				}else {
					mMyAdapter.notifyDataSetChanged();
				}
                break;
            case HANDLER_MESSAGE_FAIL:
    			CommonTools.setLoadingVisible(MessageActivity.this, false);
                break;
            }
        }
    };
    
    /**
     * 适配器
     */
    class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows while nothing has loaded or Row is absent, so getView is never asked for a
			// row before mMyMessage exists.
			return mMyMessage == null || mMyMessage.Row == null ? 0 : mMyMessage.Row.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A row view is inflated only when the list has none to recycle. A recycled view gets
			// all three texts overwritten, so no old values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.view_message_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView content = (TextView) convertView.findViewById(R.id.content);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			title.setText(mMyMessage.Row.get(position).title);
			content.setText(mMyMessage.Row.get(position).content);
			time.setText(mMyMessage.Row.get(position).ptime);
			return convertView;
		}
    }
}
