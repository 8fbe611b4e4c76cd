/*
 * Shows the rating already given for one parcel order. It reads the order id and two mode flags
 * from the launching intent, posts them with the user's encoded action code to
 * Urls.CmdGet.SEARCHEVALUATE, and fills in the courier name, tracking number, stars, comment text
 * and courier image from the reply. The network callback never touches views itself. It passes the
 * parsed reply or an error code to mHandler, which writes the views or shows a toast and hides the
 * loading indicator.
 */
package com.welrania.module.main.fragment.shoujianfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.BaseAct;
import com.welrania.common.UserManager;
import com.welrania.image.ImageLoader;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.fragment.data.SearchEvaluteData;
import com.welrania.module.main.fragment.data.SearchEvaluteDataRow;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class SearchEvaluate extends BaseAct {
    /**
     * Each holds an intent extra that is compared with its own name to choose the request Type; an
     * absent extra is null and matches nothing.
     */
    String shoujianchakan, fajianzhifu;
    private ImageView iv_kuaidi_image;
    private TextView tv_num_express, tv_exprecompany;
    private RatingBar room_ratingbar;
    private TextView et_content;
    private Button bt_conmmit;
    private MyTitleView title;
    /**
     * Orderstatus starts as "1" but onCreate replaces it with the extra, which is null when the
     * intent lacks it; here it is only logged.
     */
    private String Orderid, Orderstatus = "1";
    private SearchEvaluteData serResultData;
    private SearchEvaluteDataRow mSearchEvaluteDataRow;
    /**
     * Message codes for mHandler: 1 carries a reply to display, 2 reports a network error.
     */
    private final int HANDLER_LEAVEINFO_DIS = 1;
    private final int HANDLER_LEAVEINFO_UNDIS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchevaluate);
        title = (MyTitleView) findViewById(R.id.mt_evaluate);
        tv_num_express = (TextView) findViewById(R.id.tv_num_ecpress);
        tv_exprecompany = (TextView) findViewById(R.id.tv_exprecompany);
        room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
        et_content = (TextView) findViewById(R.id.et_content);
        bt_conmmit = (Button) findViewById(R.id.bt_conmmit);
        iv_kuaidi_image = (ImageView) findViewById(R.id.iv_kuaidi_image);
        Intent intent = getIntent();
        Orderid = intent.getStringExtra("Orderid");
        Orderstatus = intent.getStringExtra("Orderstatus");
        fajianzhifu = intent.getStringExtra("fajianzhifu");
        shoujianchakan = intent.getStringExtra("shoujianchakan");
        Log.i("Orderstatus", "-----" + Orderstatus);
        // Replies are queued on mHandler, which was made on the main thread, so views are written
        // only after onCreate has bound them all.
        getDataFromServer();
        title.setContent("评价", true, false, new MyTitleView.OnTitleCallBack() {
            @Override
            public void RightOnClick() {
            }

            @Override
            public void LeftOnClick() {
                finish();
            }
        });
    }

    /**
     * 网络获取信息
     */
    private void getDataFromServer() {
        Map<String, String> params = new HashMap<>();
        // The first check wins if both extras match, giving Type 1; with neither the request
        // carries no Type at all.
        if ("fajianzhifu".equals(fajianzhifu)) {
            params.put("Type", "1");
        } else if ("shoujianchakan".equals(shoujianchakan)) {
            params.put("Type", "2");
        }
        // Base64.DEFAULT ends its output with a newline, which the substring below drops before
        // the text goes to CommonTools.charAt1.
        String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
        params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length() - 1)));
        params.put("Orderid", CommonTools.string2UrlCode(Orderid));
        GetDataManager.post4(Urls.CmdGet.SEARCHEVALUATE, params,
                new IVolleyResponse<SearchEvaluteData>() {
                    @Override
                    public void onResponse(SearchEvaluteData response) {
                        // Code 1 goes to the handler. Code -1 makes a new action code and sends
                        // the same request again once it is stored; a refusal right after that
                        // ends as any other failure.
                        if (response != null && response.getCode() == 1) {
                            Message msg = Message.obtain();
                            msg.obj = response;
                            msg.what = HANDLER_LEAVEINFO_DIS;
                            mHandler.sendMessage(msg);
                        } else if (response != null && response.getCode() == -1) {
                            LoginActivity.renewActc(new Runnable() {
                                @Override
                                public void run() {
                                    getDataFromServer();
                                }
                            }, Message.obtain(mHandler, new Runnable() {
                                @Override
                                public void run() {
                                    CommonTools.setLoadingVisible(getApplicationContext(), false);
                                }
                            }));
                        } else {
                            // A null reply or any code other than 1 and -1 only hides the loading
                            // indicator; the views keep their layout contents.
                            CommonTools.setLoadingVisible(getApplicationContext(), false);
                        }
                    }

                    @Override
                    public void onErrorListener(VolleyError error) {
                        // Routed through mHandler so the toast and the loading change run on the
                        // main thread.
                        mHandler.sendEmptyMessage(HANDLER_LEAVEINFO_UNDIS);
                    }
                }, SearchEvaluteData.class, getTag());
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_LEAVEINFO_DIS:// 成功
                    CommonTools.setLoadingVisible(getApplicationContext(), false);
                    serResultData = (SearchEvaluteData) msg.obj;
                    tv_exprecompany.setText(serResultData.Exp_name);
                    tv_num_express.setText(serResultData.ExpNum);
                    Log.i("serResultData", "-----" + serResultData.Star);
                    // Star must be a whole-number string: "4" gives four stars, while "4.5" or
                    // null makes parseInt throw.
                    room_ratingbar.setRating(Integer.parseInt(serResultData.Star));
                    Log.i("serResultData", "-----" + serResultData.Content);
                    et_content.setText(serResultData.Content);
                    Log.i("Content",String.valueOf(serResultData.Content));
                    ImageLoader.getInstance(getApplicationContext()).displayImage(serResultData.Exp_pic, iv_kuaidi_image, null, true);
                    break;
                case HANDLER_LEAVEINFO_UNDIS:// 失败
                    CommonTools.setLoadingVisible(getApplicationContext(), false);
                    Toaster.show("失敗");
                    break;
            }
        }
    };

}
