/*
 * Shows the details of one sent parcel, with a button that opens its tracking progress. onCreate
 * reads the tracking number, company name, company id and record id from the launching intent and
 * binds the views. On each resume with a network, createDetail posts the record id and an encoded
 * code to the HasBeen endpoint. Every outcome becomes a message to mHandler, which fills the views
 * or shows an error toast. The button passes the intent's number and name and a company id that a
 * successful response replaces.
 */
package com.welrania.module.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.common.UserManager;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.fragment.data.DaiFaDetailDataRow;
import com.welrania.module.search.ExpressProgress;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class YiFaDetailActivity extends LoadingAct {
	/**
	 * Filled only in the HANDLER_GETDETAIL case; findView binds them in onCreate, before onResume
	 * can start a request.
	 */
	private TextView mCompanyName,mDanHao,mKFphone,mFname,mFphone;//物业发出界面的数据
	private TextView mFaddress,mSname,mSphone,mSaddress,mYYdanhao;
	private TextView mTime,mMoney,mLStime,mStatus;
	private Button mcheckBtn;
	private MyTitleView myTitleView;
	/**
	 * mDanNum and mCompany come from the intent and gate the button; mCompanyId starts from the
	 * intent; mDanhaoid is the id sent with every request.
	 */
	private String mDanNum="",mCompany="",mCompanyId="",mDanhaoid="";
    private DaiFaDetailDataRow DaiFaDetailDataRow;
    
    private final int HANDLER_GETDETAIL = 10;// 查看发件详情数据
    private final int HANDLER_GETDETAILFAIL = 11;// 查看发件详情数据失败
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yifadetail);
		myTitleView = (MyTitleView) findViewById(R.id.title);
		myTitleView.setContent("发件详情", true, false, null);
		mDanNum = getIntent().getStringExtra("danhao");// 拿到快递单号
		mCompany = getIntent().getStringExtra("company");
		mCompanyId = getIntent().getStringExtra("id");
		mDanhaoid = getIntent().getStringExtra("danhaoid");
		Log.i("idd", "-----------"+mDanhaoid+"     "+mCompanyId);
		findView();
	}

	@Override
	protected void onResume() {
		// The request repeats on every resume, so returning to this screen reloads the details;
		// without a network the loading indicator is hidden and a toast shown instead.
		if (CommonTools.isNetWorkAvailable()) {
			createDetail();
		} else {
			CommonTools.setLoadingVisible(YiFaDetailActivity.this, false);
			Toaster.show(getString(R.string.neterror));
		}
		super.onResume();
	}

	private void createDetail() {
		byte[] bytes = UserManager.getMyActcode().getBytes();
        // Base64.DEFAULT ends the output with a newline; the next line cuts that
        // last character off before it goes into "bcode".
        String strValue = new String(Base64.encode(bytes, Base64.DEFAULT));
        // For an act code of "abc" the encoding is "YWJj" plus a newline, and the cut leaves
        // "YWJj"; Base64.DEFAULT also breaks long output every 76 characters, and only the final
        // newline is removed.
        String trimmed = strValue.substring(0,strValue.length()-1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("bcode", CommonTools.charAt1(trimmed));
		params.put("id", mDanhaoid);
		Log.i("id", "-----------"+mDanhaoid);
		// The callbacks never touch views; they post to mHandler, which was created on the main
		// thread and updates the views there.
		GetDataManager.post4(Urls.CmdGet.HasBeen, params,
				new IVolleyResponse<DaiFaDetailDataRow>() {

					@Override
					public void onResponse(DaiFaDetailDataRow response) {
						if (response != null) {
							// Code 1 carries the detail object to the handler in msg.obj. Code -1
							// hands LoginActivity.renewActc a Runnable that reruns createDetail,
							// plus a ready fail message. Any other code, a null body or a network
							// error ends in HANDLER_GETDETAILFAIL.
							if (response.getCode() == 1) {
								Log.i("id", "-----------走了没？");
								Message msg = Message.obtain();
								msg.obj = response;
								msg.what = HANDLER_GETDETAIL;
								mHandler.sendMessage(msg);
							} else if(response.getCode()==-1){
								LoginActivity.renewActc(new Runnable() {
									@Override
									public void run() {
										createDetail();
									}
								}, mHandler.obtainMessage(HANDLER_GETDETAILFAIL));
							} else {
								mHandler.sendEmptyMessage(HANDLER_GETDETAILFAIL);
							}
						} else {
							mHandler.sendEmptyMessage(HANDLER_GETDETAILFAIL);
						}
					}

					@Override
					public void onErrorListener(VolleyError error) {
						mHandler.sendEmptyMessage(HANDLER_GETDETAILFAIL);
					}
				}, DaiFaDetailDataRow.class, getTag());
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_GETDETAIL:
				CommonTools.setLoadingVisible(YiFaDetailActivity.this, false);
				DaiFaDetailDataRow daifa = (DaiFaDetailDataRow)msg.obj;
				mStatus.setText("物业已发");
				mCompanyName.setText(daifa.getTitle());
				mDanHao.setText(daifa.getExpNum());
				mKFphone.setText(daifa.getVphone());
				mFname.setText(daifa.getFname());
				mFphone.setText(daifa.getFmobile());
				mFaddress.setText(daifa.getFaddress());
				mSname.setText(daifa.getSname());
				mSphone.setText(daifa.getSmobile());
				mSaddress.setText(daifa.getSaddress());
				mYYdanhao.setText(daifa.getOrder());
				mTime.setText(daifa.getTakingTime());
				mMoney.setText(daifa.getMoney());
				mLStime.setText(daifa.getEtime());
				// After this, a button tap sends the server's company id as "expressid" rather
				// than the intent's.
				mCompanyId = daifa.getExpID();
				break;
			case HANDLER_GETDETAILFAIL:
				CommonTools.setLoadingVisible(YiFaDetailActivity.this, false);
				Toaster.show(getString(R.string.error));
				break;
			}
		}
	};

	// 控件初始化
	private void findView() {
		mStatus = (TextView)findViewById(R.id.activity_yifadetail_status);
		mcheckBtn = (Button)findViewById(R.id.activity_yifadetail_checkluyou);	
		mCompanyName = (TextView)findViewById(R.id.activity_detail_company);
		mDanHao = (TextView)findViewById(R.id.activity_ditail_danhao);
		mKFphone = (TextView)findViewById(R.id.activity_detail_kfphone);
		mFname = (TextView)findViewById(R.id.activity_detail_faname);
		mFphone = (TextView)findViewById(R.id.activity_detail_faphone);
		mFaddress = (TextView)findViewById(R.id.activityC_faaddress);
		mSname = (TextView)findViewById(R.id.activity_detail_shouname);
		mSphone = (TextView)findViewById(R.id.activity_detail_shouphone);
		mSaddress = (TextView)findViewById(R.id.activity_detail_shouaddress);
		mYYdanhao = (TextView)findViewById(R.id.acitvity_detail_yydanhao);
		mTime = (TextView)findViewById(R.id.activity_detail_time);
		mMoney = (TextView)findViewById(R.id.activity_detail_money);
		mLStime = (TextView)findViewById(R.id.acitvity_detail_lstime);
		
		mcheckBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap does nothing unless the intent's tracking number and company name are
				// both non-empty.
				if(!mDanNum.equals("")&&!mCompany.equals("")){
					Intent intent = new Intent();
					intent.putExtra("id", mDanNum);
					intent.putExtra("name", mCompany);
					intent.putExtra("expressid", mCompanyId);
					intent.putExtra("flag", "2");
					intent.setClass(YiFaDetailActivity.this, ExpressProgress.class);
					startActivity(intent);
				}
			}
		});
	}
}
