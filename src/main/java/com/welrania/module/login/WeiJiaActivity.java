/*
 * Shows the service terms and privacy policy by fetching them as soon as the screen is created.
 * The request sends a bcode derived from the stored access code; a code 1 response fills the title
 * and content views from its Row. Code -1 renews the access code and repeats the request, while
 * network errors and other codes leave the views as laid out.
 */
package com.welrania.module.login;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.BaseAct;
import com.welrania.common.UserManager;
import com.welrania.module.login.data.TiaoKuanData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务条款和隐私政策
 */
public class WeiJiaActivity extends BaseAct {
	MyTitleView myTitleView;
	TextView content,title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weijia);
		myTitleView = (MyTitleView) findViewById(R.id.title);
		myTitleView.setContent("《示例服务条款和隐私政策》", true, false, null);
		content = (TextView) findViewById(R.id.tiaokuan_content);
		title = (TextView) findViewById(R.id.tiaokuan_title);
		// Called after both text views are bound, because the response callback writes into them.
		creatTiaoKuan();
	}
	/*
	 * 获取服务条款
	 */
	private void creatTiaoKuan() {
		// With Base64.DEFAULT the encoded text ends in a newline, which the substring drops.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(),
				Base64.DEFAULT));
		String trimmed = strBase64.substring(0, strBase64.length()-1);
		Map<String,String> params = new HashMap<String, String>();
		
		params.put("bcode", CommonTools.charAt1(trimmed));
    	GetDataManager.post4(Urls.CmdGet.CLASUE, params,
				new IVolleyResponse<TiaoKuanData>() {

					@Override
					public void onResponse(TiaoKuanData response) {
						if (response != null
								&& response.getCode() == 1) {
							// Content comes through the getter and the title straight from the
							// field, both from the same Row.
							content.setText(response.Row.getContent());
							title.setText(response.Row.title);
						} else {
							// A -1 code renews the access code and then requests the terms again. Any
							// other code leaves the text views unchanged.
							if(response != null && response.getCode()==-1){
								LoginActivity.renewActc(new Runnable() {
									@Override
									public void run() {
										creatTiaoKuan();
									}
								}, new Handler().obtainMessage());
							}
						}				
					}

					@Override
					public void onErrorListener(VolleyError error) {
					}

				}, TiaoKuanData.class, getTag());
	
	}
}
