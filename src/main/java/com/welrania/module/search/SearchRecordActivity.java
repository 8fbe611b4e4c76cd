/*
 * Shows the signed-in user's past parcel lookups and lets them start a new lookup. Each time the
 * activity resumes, creatHistroy posts the user id and an encoded activation code to the QUERYLIST
 * command. The network callback forwards the parsed SearchHistroyData, or a failure, to mHandler,
 * which stores it in mSearchHistroyData and binds or refreshes MyAdapter. That field is shared:
 * the adapter draws rows from it, and the item click listener reads the same row to send its
 * progress list and ids to ExpressProgress. A typed number from the search button, or a number
 * scanned through CaptureActivity, goes to SearchExpressName instead.
 */
package com.welrania.module.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.image.ImageLoader;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.search.data.SearchHistroyData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;
import com.welrania.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SearchRecordActivity extends LoadingAct implements View.OnClickListener {

    /**
     * onActivityResult matches this code to recognise a result coming back from the scanner.
     */
    public final int REQUEST_CODE_CAMERA = 11;

    private EditText mExpressId;
    private ImageButton mSaoBtn;
    private Button mSearchBtn;
    private ListView mHistroyListView;

    /**
     * Stays null until the first successful history response, when mHandler creates and attaches
     * it.
     */
    private MyAdapter mMyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_record);
        MyTitleView title = (MyTitleView) findViewById(R.id.title);
        title.setContent("查件记录", true, false, null);

        mExpressId = (EditText) findViewById(R.id.search_record_num);

        mSaoBtn = (ImageButton) findViewById(R.id.search_record_sao);
        mSaoBtn.setOnClickListener(this);

        mSearchBtn = (Button) findViewById(R.id.search_record_cha);
        mSearchBtn.setOnClickListener(this);

        mHistroyListView = (ListView) findViewById(R.id.search_record_list);
        mHistroyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();

                // The position indexes mSearchHistroyData.Row directly, which matches because the
                // adapter lists Row in order. The cast selects the Serializable overload of
                // putExtra, and ExpressProgressRow implements Serializable.
                intent.putExtra("data", (Serializable) mSearchHistroyData.Row.get(position).List);
                intent.putExtra("name",mSearchHistroyData.Row.get(position).Expess);
                intent.putExtra("id",mSearchHistroyData.Row.get(position).Exp_num);
                intent.putExtra("expressid",mSearchHistroyData.Row.get(position).ID);
                intent.putExtra("isRecord",true);
                intent.putExtra("type",mSearchHistroyData.Row.get(position).Type);
                intent.putExtra("flag","1");

                intent.setClass(SearchRecordActivity.this, ExpressProgress.class);

                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so coming back from ExpressProgress or
        // SearchExpressName fetches it again and shows the loading indicator each time.
        creatHistroy();
    }

    private SearchHistroyData mSearchHistroyData;

    /**
     * Message codes for mHandler; the two values only need to differ.
     */
    private final int GETHISTROY = 1;
    private final int GETHISTROYFAIL = 222222;

    /**
     * Network callbacks post here, so list and adapter changes run on the looper of the thread
     * that built the activity rather than on the callback's thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case GETHISTROY:
                    CommonTools.setLoadingVisible(SearchRecordActivity.this, false);
                    // The field is replaced before notifyDataSetChanged, so getCount and getView
                    // read the new rows.
                    mSearchHistroyData = (SearchHistroyData) msg.obj;
                    // Only the first success attaches an adapter; later ones just tell the
                    // existing adapter that the data changed.
                    if (mMyAdapter == null) {
                        mMyAdapter = new MyAdapter();
                        mHistroyListView.setAdapter(mMyAdapter);
                    } else {
                        mMyAdapter.notifyDataSetChanged();
                    }
                    break;
                case GETHISTROYFAIL:
                    CommonTools.setLoadingVisible(SearchRecordActivity.this, false);
                    Toaster.show(getString(R.string.error));
                    break;
            }
        }
    };

    /**
     * Shows the loading indicator and queries the history; every outcome ends in a mHandler
     * message that hides the indicator again.
     */
    private void creatHistroy() {
        CommonTools.setLoadingVisible(this, true);

        JsonObject jsonP = new JsonObject();

        Map<String, String> params = new HashMap<>();

        params.put("Aid", UserManager.getUserId());
        jsonP.addProperty("Aid", UserManager.getUserId());

        // Base64.DEFAULT ends the output with a newline; drop the last character
        String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(),Base64.DEFAULT));
        String trimmed=strBase64.substring(0,strBase64.length()-1);

        // For example, an activation code of "ab" encodes to "YWI=" followed by a newline, so
        // "YWI=" is what passes through CommonTools.charAt1 as bcode.
        params.put("bcode", CommonTools.charAt1(trimmed));
        jsonP.addProperty("bcode", CommonTools.charAt1(trimmed));
        Log.i("cacacacacacaca","-------aid----1----:"+UserManager.getUserId());

        // Only jsonP is sent. The reply is parsed into SearchHistroyData, and getTag() is passed
        // with the request.
        GetDataManager.post3(Urls.CmdGet.QUERYLIST, jsonP, new IVolleyResponse<SearchHistroyData>() {

            @Override
            public void onResponse(SearchHistroyData response) {
                Log.i("cacacacacacaca","------11---------"+(response != null ? response.getCode() : null));

                // Code 1 is the only one treated as success and shown.
                if (response != null && response.getCode() == 1) {
                    Log.i("cacacacacacaca","------1---------");

                    Message msg = Message.obtain();
                    msg.what = GETHISTROY;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                } else if (response != null && response.getCode() == -1) {
                    // A -1 code starts a renewal. The retry Runnable calls creatHistroy again,
                    // which re-reads the activation code and builds a fresh bcode. The failure
                    // message passed alongside is aimed at mHandler, so if it is sent, the error
                    // toast runs.
                    Log.i("cacacacacacaca","------2---------");
                    // refresh the activation code, then query again
                    LoginActivity.renewActc(new Runnable() {
                        @Override
                        public void run() {
                            creatHistroy();
                        }
                    }, mHandler.obtainMessage(GETHISTROYFAIL));
                } else {
                    // A null response or any code other than 1 or -1 ends in the error toast.
                    Log.i("cacacacacacaca","------3---------");
                    mHandler.sendEmptyMessage(GETHISTROYFAIL);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                Log.i("cacacacacacaca","------4-错误回调--------");
                // Network errors take the same path as a rejected response.
                mHandler.sendEmptyMessage(GETHISTROYFAIL);
            }
        }, SearchHistroyData.class, getTag());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_record_sao:
                Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
                break;

            case R.id.search_record_cha:
                // An empty field does nothing. Whitespace-only text is not empty and is passed on
                // as it is.
                if (!mExpressId.getEditableText().toString().equals("")) {
                    String num = mExpressId.getEditableText().toString();

                    Intent intent = new Intent();
                    intent.putExtra("num", num);
                    intent.setClass(this, SearchExpressName.class);

                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans, or any result other than RESULT_OK, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    if (data != null) {
                        // The scanner returns the number under the "result" extra. It is forwarded
                        // just like a typed number.
                        String scanResult = data.getExtras().getString("result");

                        Intent intent = new Intent();
                        intent.putExtra("num", scanResult);
                        intent.setClass(this, SearchExpressName.class);

                        startActivity(intent);
                    }
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Reads mSearchHistroyData each time it draws rather than keeping its own copy, so replacing
     * the field and notifying is enough to refresh it.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows before the first load, or when the reply has no Row array.
            return mSearchHistroyData != null && mSearchHistroyData.Row != null ? mSearchHistroyData.Row.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data; the click listener reads Row by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only new ones are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchRecordActivity.this).inflate(R.layout.view_search_record_item, null);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.search_record_img);
            TextView num = (TextView) convertView.findViewById(R.id.search_record_num);

            // Each call rebinds both the icon and the number, so a recycled view never keeps the
            // previous row's content.
            ImageLoader.getInstance(SearchRecordActivity.this).displayImage(mSearchHistroyData.Row.get(position).Icon, img);
            num.setText(mSearchHistroyData.Row.get(position).Exp_num);
            return convertView;
        }
    }
}
