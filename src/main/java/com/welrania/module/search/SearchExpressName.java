/*
 * Lists courier companies by icon so the user can switch the courier for a tracking number.
 * onCreate takes that number from the "num" extra and, when the network is available, calls
 * creatExpressList, which posts only the encoded activation code. Results reach mHandler, which
 * stores them and creates or refreshes MyAdapter. Tapping a company starts ExpressProgress with
 * the chosen company and the same number, removes the registered ExpressProgress entry and
 * finishes this screen.
 */
package com.welrania.module.search;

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
import android.widget.ListView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.image.ImageLoader;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.search.data.SearchExpressData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.ActivityTaskManager;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class SearchExpressName extends LoadingAct{
	
	private ListView mListView;
	private SearchExpressData mSearchExpressData;
	private MyAdapter mMyAdapter;
	private String mNum;
	private final int GETLIST = 1;
	private final int GETLISTFAIL = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getIntent().getStringExtra("num");
		setContentView(R.layout.activity_searchexpressname);
		
		MyTitleView titleView = (MyTitleView) findViewById(R.id.title);
		titleView.setContent("更换快递", true, false, null);
		mListView = (ListView) findViewById(R.id.search_express_list);
		// Without a network only a toast appears and the list stays empty, because getCount
		// returns 0 while mSearchExpressData is null.
		if (CommonTools.isNetWorkAvailable() ) {
			creatExpressList();	
		}else {
        	 Toaster.show(getResources().getString(R.string.neterror));                  		                          
         }
		// The listener is attached whatever the network state. With no data there are no rows to
		// tap.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int positon, long arg3) {
				Intent intent = new Intent();
				intent.setClass(SearchExpressName.this, ExpressProgress.class);
				// Title becomes the header name and ID becomes the Expess parameter of the next
				// query. Flag "1" keeps the change button visible there.
				intent.putExtra("name", mSearchExpressData.Row.get(positon).Title);
				intent.putExtra("expressid", mSearchExpressData.Row.get(positon).ID);
				intent.putExtra("id", mNum);
				intent.putExtra("flag", "1");
				startActivity(intent);
				// startActivity only queues the launch, so the new ExpressProgress registers under
				// this key after the removal runs, and its own entry is kept.
				ActivityTaskManager.getInstance().removeActivity("ExpressProgress");
				SearchExpressName.this.finish();
			}
			
		});
	}

	private void creatExpressList() {
		CommonTools.setLoadingVisible(this, true);
		Map<String, String> params = new HashMap<String, String>();
		String bcode = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		// The request carries only bcode: the Base64 activation code with its trailing newline cut
		// off, then passed through charAt1.
		params.put("bcode", CommonTools.charAt1(bcode.substring(0, bcode.length()-1)));
		GetDataManager.post4(Urls.CmdGet.EXPRESS, params, new IVolleyResponse<SearchExpressData>() {

			@Override
			public void onResponse(SearchExpressData response) {
				// Code 1 succeeds. Code -1 starts code renewal with a retry of this request and a
				// GETLISTFAIL fallback. Other results, null included, fail.
				if (response != null && response.getCode() == 1) {
	               Message msg = Message.obtain();
	               msg.what = GETLIST;
	               msg.obj = response;
	               mHandler.sendMessage(msg);
				} else if(response != null && response.getCode() == -1){
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							creatExpressList();
						}
					}, mHandler.obtainMessage(GETLISTFAIL));
				}else{
	               mHandler.sendEmptyMessage(GETLISTFAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
	            mHandler.sendEmptyMessage(GETLISTFAIL);
			}
		}, SearchExpressData.class, getTag());
	}
	
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case GETLIST:
    			CommonTools.setLoadingVisible(SearchExpressName.this, false);
    			mSearchExpressData = (SearchExpressData) msg.obj;
    			if (mMyAdapter == null) {
    				mMyAdapter = new MyAdapter();
    				mListView.setAdapter(mMyAdapter);
				}else {
					mMyAdapter.notifyDataSetChanged();
				}
                break;
            // Failure only hides the loading indicator and shows no message.
            case GETLISTFAIL:
    			CommonTools.setLoadingVisible(SearchExpressName.this, false);
                break;
            }
        }
    };
	
	  class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until a response with a Row list is stored.
			return mSearchExpressData == null || mSearchExpressData.Row == null ? 0 : mSearchExpressData.Row.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchExpressName.this).inflate(R.layout.view_express_list_item, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.express_list_item_img);
			// Each row shows only the company icon, loaded from its Icon value into the row's
			// ImageView, whether that view is new or recycled.
			ImageLoader.getInstance(SearchExpressName.this).displayImage(mSearchExpressData.Row.get(position).Icon, img);
			return convertView;
		}
	}
}
