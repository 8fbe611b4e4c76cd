/*
 * Shows the user's profile (name, sex, head image) from the AccountData extra "data" and saves any
 * changes when the screen is left. The head row opens a picture picker popup and the head image
 * opens ShowHeadActivity. The name and sex rows open NickNameActivity or RepairChooseRoom, and
 * onActivityResult writes the answers back into the text views, which then hold the edited state.
 * A cropped image is Base64-encoded and uploaded with PUT; the returned path goes into
 * mHeadNetPath and isHeadChange is set. The back key and the title's left control both call
 * creatChangeInfo. It posts only when hasModify sees a change, and every outcome reaches mHandler,
 * which either closes the screen with a result or shows an error.
 */
package com.welrania.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.base.SelectImageBaseAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.image.DisplayImageOptions;
import com.welrania.image.ImageLoader;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.data.AccountData;
import com.welrania.module.me.data.UpLoadImgData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.Base64StringTool;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.CircularImgView;
import com.welrania.ui.MyTitleView;
import com.welrania.ui.SelectPicturePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeActivity extends SelectImageBaseAct implements View.OnClickListener, SelectPicturePopWindow.ISelectPictureListener {

	private CircularImgView mHead;
	private RelativeLayout mHeadLayout;
	private RelativeLayout mNickNameLin;
	private RelativeLayout mSexLin;
	private TextView mNickName;
	private TextView mSex;

	private DisplayImageOptions mDisplayImageOptions;
	private AccountData mAccount;
	private String mHeadNetPath;
	private ArrayList<String> mPicList;
	/**
	 * What-codes for mHandler: 1 and 2 end an upload, 5 and 6 end a save; 3 and 4 are request
	 * codes for startActivityForResult, a separate number space, so the overlap with other
	 * activities' codes does not matter.
	 */
	private final int HANDLER_UPLOADIMG = 1;
	private final int HANDLER_UPLOADIMG_FAIL = 2;

	private final int CHANGENICKNAME = 3;
	private final int CHANGESEX = 4;
	private final int HANDLER_WANSHAN = 5;
	private final int HANDLER_WANSHANFAIL = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);

		mDisplayImageOptions = new DisplayImageOptions();
		// The default logo is used both while loading and when loading fails.
		mDisplayImageOptions.showImageOnFail(R.drawable.we22_icon_logo_moren);
		mDisplayImageOptions.showStubImage(R.drawable.we22_icon_logo_moren);

		MyTitleView title = (MyTitleView) findViewById(R.id.title);
		title.setContent("个人信息", true, false, new MyTitleView.OnTitleCallBack() {

			@Override
			public void RightOnClick() {

			}

			@Override
			public void LeftOnClick() {
				// Runs the same save-then-close path as the back key instead of closing at once.
				creatChangeInfo();
			}
		});
		mHead = (CircularImgView) findViewById(R.id.me_head);
		mHeadLayout = (RelativeLayout) findViewById(R.id.me_head_lin);
		mNickNameLin = (RelativeLayout) findViewById(R.id.me_name_lin);
		mNickName = (TextView) findViewById(R.id.me_name);
		mSexLin = (RelativeLayout) findViewById(R.id.me_sex_lin);
		mSex = (TextView) findViewById(R.id.me_sex);

		mAccount = (AccountData) getIntent().getSerializableExtra("data");
		// Without the extra no field is filled and no row listener is attached, so nothing can be
		// edited; hasModify then returns false and leaving reports the layout's name text with a
		// null icon.
		if (mAccount != null) {
			mNickName.setText(mAccount.name);
			if (mAccount.icon != null && !mAccount.icon.equals("")) {
				ImageLoader.getInstance(this).displayImage(mAccount.icon, mHead, mDisplayImageOptions);
			}
			// "0" shows "女" and any other non-empty value shows "男", matching getSex, which maps
			// "男" to 1 and anything else to 0.
			if (!mAccount.sex.equals("")) {
				if (mAccount.sex.equals("0")) {
					mSex.setText("女");
				} else {
					mSex.setText("男");
				}
			} else {
				mSex.setText("");
			}
			// Starts as the account's icon, so an unchanged head is sent back as is in the save
			// request.
			mHeadNetPath = mAccount.icon;
			mHeadLayout.setOnClickListener(this);
			mNickNameLin.setOnClickListener(this);
			mSexLin.setOnClickListener(this);
			mHead.setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Only data != null is checked, not resultCode; NickNameActivity answers with result code
		// 101 and a "name" extra.
		case CHANGENICKNAME://名称
			if (data != null) {
				String nickName = data.getStringExtra("name");
				mNickName.setText(nickName);

			}
			break;
		case CHANGESEX://性别
			if (data != null) {
				// Index 0 is "男" and 1 is "女", the order in which onClick fills sexList; a missing
				// extra defaults to 0 and so to "男".
				int index = data.getIntExtra("index", 0);
				if (index == 0)
					mSex.setText("男");
				else
					mSex.setText("女");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTakePhotos() {
		takePhotos();
	}

	@Override
	public void onSelectPicture() {
		selectPicture();
	}

	@Override
	public void onSelectCancel() {
	}

	@Override
	public void onCropBack(String imagePath) {
		// An empty path is ignored silently, while a path whose file is gone gets a toast asking
		// the user to pick again.
		if (TextUtils.isEmpty(imagePath))
			return;
		File file = new File(imagePath);
		if (!file.exists()) {
			Toaster.show("失败，请重新选择");
			return;
		}
		creatUpLoadHead(imagePath);
	}

	@Override
	public void onDeletePicture() {

	}

	private void creatUpLoadHead(String path) {
		CommonTools.setLoadingVisible(this, true);
		JsonObject jsonObject = new JsonObject();

		// Ext is the text after the last dot: "/a/photo.jpg" gives "jpg"; with no dot, lastIndexOf
		// returns -1 and the whole path is sent.
		jsonObject.addProperty("Ext", path.substring(path.lastIndexOf(".") + 1, path.length()));
		String fileStr = Base64StringTool.fileToBase64(path, 480, 800, 2);
		jsonObject.addProperty("Stream", fileStr);
		Log.i("sasasasassasas", "-----Ext--------:    " + path.substring(path.lastIndexOf(".") + 1, path.length()) + ":-----fileStr-------" + fileStr);

		GetDataManager.put(Urls.CmdGet.IMAGEFILE, jsonObject.toString(), new IVolleyResponse<UpLoadImgData>() {

			@Override
			public void onResponse(UpLoadImgData response) {
				if (response != null && response.getCode() == 1) {
					// Both are set before the message is posted, so the handler displays the new
					// path and a later hasModify reports a change; on failure the previous path
					// stays.
					mHeadNetPath = response.path;
					isHeadChange = true;

					Message msg = Message.obtain();
					msg.obj = response;
					msg.what = HANDLER_UPLOADIMG;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(HANDLER_UPLOADIMG_FAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_UPLOADIMG_FAIL);

			}
		}, UpLoadImgData.class, getTag());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_head_lin:
			SelectPicturePopWindow selectPicturePopWindow = new SelectPicturePopWindow(this, false);
			selectPicturePopWindow.setListener(this);
			// The popup is shown at the bottom of the window that holds the title view.
			selectPicturePopWindow.showAtLocation((View) findViewById(R.id.title), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.me_head://放大头像
			Intent headIntent = new Intent();
			headIntent.setClass(this, ShowHeadActivity.class);
			// Passes the current path, which is the uploaded one after a successful upload.
			headIntent.putExtra("head", mHeadNetPath);
			startActivity(headIntent);
			break;
		case R.id.me_name_lin:
			Intent nickNameIntent = new Intent();
			nickNameIntent.setClass(this, NickNameActivity.class);
			nickNameIntent.putExtra("title", "昵称");
			// The current text is passed, so the editor opens prefilled with the name shown here,
			// not the account's original.
			nickNameIntent.putExtra("name", mNickName.getText().toString());
			startActivityForResult(nickNameIntent, CHANGENICKNAME);
			break;
		case R.id.me_sex_lin:
			Intent sexIntent = new Intent();
			ArrayList<String> sexList = new ArrayList<String>();
			sexList.add("男");
			sexList.add("女");
			sexIntent.setClass(this, RepairChooseRoom.class);
			sexIntent.putExtra("list", sexList);
			sexIntent.putExtra("title", "性别");
			startActivityForResult(sexIntent, CHANGESEX);
			break;
		default:
			break;
		}

	}

	/**
	 * Bound to the main thread like the one in FeedbackActivity, so network callbacks touch views
	 * only through it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_UPLOADIMG:
				// 异步加载图片
				CommonTools.setLoadingVisible(MeActivity.this, false);
				ImageLoader.getInstance(MeActivity.this).displayImage(mHeadNetPath, mHead, mDisplayImageOptions);
				break;
			case HANDLER_UPLOADIMG_FAIL:
				CommonTools.setLoadingVisible(MeActivity.this, false);
				Toaster.show(getString(R.string.error));
				break;
			// The caller gets the icon path and nickname with RESULT_OK; sex is not part of the
			// result.
			case HANDLER_WANSHAN:
				CommonTools.setLoadingVisible(MeActivity.this, false);
				Intent intent = new Intent();
				intent.putExtra("me_icon", mHeadNetPath);
				intent.putExtra("nickName", mNickName.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case HANDLER_WANSHANFAIL:
				CommonTools.setLoadingVisible(MeActivity.this, false);
				Toaster.show(getString(R.string.error));
				break;
			}
		}
	};
	/**
	 * Set only by a successful upload and never cleared, so once a head is uploaded, every later
	 * save posts.
	 */
	private boolean isHeadChange = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The save finishes the screen once it is answered.
			creatChangeInfo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Name is compared as text after CommonTools.getString on the account value, and sex is
	 * compared after mapping the shown label through getSex.
	 */
	private boolean hasModify() {
		if (mAccount == null)
			return false;
		if (isHeadChange)
			return true;
		if (!CommonTools.getString(mAccount.name).equals(mNickName.getText().toString()))
			return true;
		if (getSex() != CommonTools.string2int(mAccount.sex))
			return true;
		return false;
	}

	private int getSex() {
		return "男".equals(mSex.getText().toString()) ? 1 : 0;
	}

	/*
	 * 完善资料
	 */
	private void creatChangeInfo() {
		// With nothing changed, the success message is sent without a request, so the screen still
		// closes with RESULT_OK and the current values.
		if (!hasModify()) {
			mHandler.sendEmptyMessage(HANDLER_WANSHAN);
			return;
		}
		CommonTools.setLoadingVisible(this, true);

		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", CommonTools.string2UrlCode(mNickName.getText().toString()));
		params.put("Aid", UserManager.getUserId());
		params.put("icon", mHeadNetPath);

		// Sent as "1" for "男" and "0" otherwise, the same mapping as getSex.
		params.put("sex", mSex.getText().toString().equals("男") ? "1" : "0");
		// bcode is built just as in FeedbackActivity: Base64 of the access code with the trailing
		// newline cut before charAt1.
		String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		params.put("bcode", CommonTools.charAt1(strBase64.substring(0, strBase64.length() - 1)));

		GetDataManager.post4(Urls.CmdGet.PERFECT, params, new IVolleyResponse<ResultMessage>() {

			@Override
			public void onResponse(ResultMessage response) {
				if (response != null && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.what = HANDLER_WANSHAN;
					msg.obj = response;
					mHandler.sendMessage(msg);
				} else if (response != null && response.getCode() == -1) {
					// access code expired: request a new one and resubmit
					LoginActivity.renewActc(new Runnable() {
						@Override
						public void run() {
							// The retry re-runs hasModify() and re-reads the current fields.
							creatChangeInfo();
						}
					}, mHandler.obtainMessage(HANDLER_WANSHANFAIL));
				} else {
					mHandler.sendEmptyMessage(HANDLER_WANSHANFAIL);
				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_WANSHANFAIL);

			}
		}, ResultMessage.class, getTag());
	}

	@Override
	public void onGetLocatImage(String imagePath) {

	}
}
