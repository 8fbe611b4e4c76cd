/*
 * Shows the signed-in user's account page: an avatar, a name and account line, rows that open
 * other screens, and a logout button. initUI binds the views and sends every click to onClick once
 * the host activity exists. init, and onResume after a return from the profile screen, call
 * creatMe. creatMe posts the Base64-encoded activation code and the user id, then hands the reply
 * to mHandler, which fills the header on success or hides the spinner and shows an error toast.
 * The loaded AccountData stays in mAccountData, and the avatar row needs it before it opens the
 * profile screen.
 */
package com.welrania.module.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.GuoAoApplication;
import com.welrania.common.UserManager;
import com.welrania.image.DisplayImageOptions;
import com.welrania.image.ImageLoader;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.FindPassWordActivity;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.DaiFaActivity;
import com.welrania.module.main.data.AccountData;
import com.welrania.module.me.AboutUs;
import com.welrania.module.me.BanBenActivity;
import com.welrania.module.me.BindPhoneActivity;
import com.welrania.module.me.FeedbackActivity;
import com.welrania.module.me.MeActivity;
import com.welrania.module.me.dizhibo.DiZhiBo_activity;
import com.welrania.module.me.fragment.MeShenPi_YG;
import com.welrania.module.me.fragment.MeShenPi_managerActivity;
import com.welrania.module.me.shoufashi.MeShoufashi;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.CircularImgView;
import com.welrania.ui.MyDialog;

import java.util.HashMap;
import java.util.Map;

public class MeFragment extends BaseFragment implements View.OnClickListener {

	private Button mLoginOut;
	private RelativeLayout mHeadLin, mBaoxiu, mBaojie, mZhiGong, mAdress,
			mKuaiDi, mMeShouFaShi, mMeDiZhi, mShenPi, mfajian;
	private CircularImgView mHead;
	private TextView mNickName, mShequ;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * msg.what codes for mHandler: HANDLER_ME carries the AccountData in obj, and HANDLER_MEFAIL
	 * carries nothing.
	 */
	private final int HANDLER_ME = 1;
	private final int HANDLER_MEFAIL = 2;
	/**
	 * Chooses which approval screen onClick opens; it is assigned only here.
	 */
	private int type = 1;
	/**
	 * Null until the first reply with code 1 arrives; until then the avatar row does nothing.
	 */
	private AccountData mAccountData;
	/**
	 * Set true when the profile screen opens, so onResume reloads the account on return. A
	 * successful load clears it; a failed one leaves it set, so the next resume tries again.
	 */
	private boolean isgoto = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent. The views are looked up through the activity, so they can be
		// found only once this view is attached, which is why initUI waits for onActivityCreated.
		return inflater.inflate(R.layout.mefragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	private void initUI() {
		mDisplayImageOptions = new DisplayImageOptions();
		mHead = (CircularImgView) getActivity().findViewById(R.id.me_head);
		mNickName = (TextView) getActivity().findViewById(R.id.me_name);
		mShequ = (TextView) getActivity().findViewById(R.id.me_shequ);
		mHeadLin = (RelativeLayout) getActivity().findViewById(
				R.id.me_head_lin);
		mBaoxiu = (RelativeLayout) getActivity().findViewById(
				R.id.me_baoxiu_lin);
		mBaojie = (RelativeLayout) getActivity().findViewById(
				R.id.me_baojie_lin);
		mZhiGong = (RelativeLayout) getActivity().findViewById(
				R.id.me_zhigong_lin);
		mAdress = (RelativeLayout) getActivity().findViewById(
				R.id.me_shouhuo_lin);
		mKuaiDi = (RelativeLayout) getActivity().findViewById(
				R.id.me_kuaidi_lin);
		mMeShouFaShi = (RelativeLayout) getActivity().findViewById(
				R.id.me_myroom_lin);
		mMeDiZhi = (RelativeLayout) getActivity().findViewById(
				R.id.me_myaddress_lin);
		mShenPi = (RelativeLayout) getActivity().findViewById(
				R.id.me_shenpi_lin);
		mfajian = (RelativeLayout) getActivity().findViewById(
				R.id.me_fajian_lin);
		mLoginOut = (Button) getActivity().findViewById(R.id.me_loginout);

		mBaoxiu.setOnClickListener(this);
		mMeShouFaShi.setOnClickListener(this);
		mMeDiZhi.setOnClickListener(this);
		mShenPi.setOnClickListener(this);
		mfajian.setOnClickListener(this);
		mHeadLin.setOnClickListener(this);
		mBaojie.setOnClickListener(this);
		mKuaiDi.setOnClickListener(this);
		mZhiGong.setOnClickListener(this);
		mAdress.setOnClickListener(this);
		mLoginOut.setOnClickListener(this);
	}

	private void creatMe() {
		// The spinner is shown before the network check. The no-network branch hides it at once;
		// replies hide it in mHandler.
		CommonTools.setLoadingVisible(getActivity(), true);
		if (!CommonTools.isNetWorkAvailable()) {
			Toaster.show(getResources().getString(R.string.neterror));
			CommonTools.setLoadingVisible(getActivity(), false);
		} else {
			// Base64.DEFAULT ends its output with a newline, which the substring drops: a code
			// "ab" encodes to "YWI=\n" and is trimmed to "YWI=".
			String strBase64 = new String(Base64.encode(UserManager
					.getMyActcode().getBytes(), Base64.DEFAULT));
			String trimmed = strBase64.substring(0, strBase64.length() - 1);
			Map<String, String> params = new HashMap<String, String>();
			params.put("bcode", CommonTools.charAt1(trimmed));
			params.put("Aid", UserManager.getUserId());
			GetDataManager.post4(Urls.CmdGet.ACCOUNT, params,
					new IVolleyResponse<AccountData>() {
						@Override
						public void onResponse(AccountData response) {
							// Code 1 is success. Code -1 renews the activation code through
							// LoginActivity and sends the whole request again once the new code is
							// stored. Any other reply, including null, is a failure.
							if (response != null && response.getCode() == 1) {
								// The reply goes through mHandler, so the views are touched on the
								// thread that created that handler, not on the network callback's
								// thread.
								Message msg = Message.obtain();
								msg.obj = response;
								msg.what = HANDLER_ME;
								mHandler.sendMessage(msg);
							} else if (response != null && response.getCode() == -1) {
								// obtainMessage already addresses the failure message to mHandler,
								// so if it is sent, the spinner is hidden and the error toast is
								// shown like any other failure.
								LoginActivity.renewActc(new Runnable() {
									@Override
									public void run() {
										creatMe();
									}
								}, mHandler.obtainMessage(HANDLER_MEFAIL));
							} else {
								mHandler.sendEmptyMessage(HANDLER_MEFAIL);
							}
						}

						@Override
						public void onErrorListener(VolleyError error) {
							// A network or parse error takes the same failure path as a reply with
							// a bad code.
							mHandler.sendEmptyMessage(HANDLER_MEFAIL);
						}
					}, AccountData.class, getTag());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The profile screen opens only after an account has loaded, and it receives that
		// AccountData as the "data" extra. Setting isgoto makes onResume refresh the header on
		// return.
		case R.id.me_head_lin:// 我的头像
			if (mAccountData != null) {
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), MeActivity.class);
				intent1.putExtra("data", mAccountData);
				isgoto = true;
				startActivity(intent1);
			}
			break;
		case R.id.me_baoxiu_lin:// 绑定手机
			Intent intent = new Intent();
			intent.setClass(getActivity(), BindPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.me_baojie_lin:// 修改密码
			Intent intent2 = new Intent();
			// FindPassWordActivity receives FromType as the string "2", not as an int.
			intent2.putExtra("FromType", "2");
			intent2.setClass(getActivity(), FindPassWordActivity.class);
			startActivity(intent2);
			break;
		case R.id.me_kuaidi_lin:// 关于我们
			Intent intent3 = new Intent();
			intent3.setClass(getActivity(), AboutUs.class);
			startActivity(intent3);
			break;
		case R.id.me_shouhuo_lin:// 版本
			Intent intent4 = new Intent();
			intent4.setClass(getActivity(), BanBenActivity.class);
			startActivity(intent4);
			break;
		case R.id.me_zhigong_lin:// 问题反馈
			Intent intent5 = new Intent();
			intent5.setClass(getActivity(), FeedbackActivity.class);
			startActivity(intent5);
			break;
		case R.id.me_myroom_lin:
			Intent intent6 = new Intent();
			intent6.setClass(getActivity(), MeShoufashi.class);
			startActivity(intent6);
			break;
		case R.id.me_myaddress_lin:// 我的地址
			Intent intent7 = new Intent();
			intent7.setClass(getActivity(), DiZhiBo_activity.class);
			startActivity(intent7);
			Toaster.show("我的地址薄");
			break;
		case R.id.me_fajian_lin:// 我的发件
			Intent intent9 = new Intent();
			intent9.setClass(getActivity(), DaiFaActivity.class);
			startActivity(intent9);
			Toaster.show("我的发件");
			break;
		case R.id.me_shenpi_lin:// 我的审批

			Class<?> TargetClass = null;
			switch (type) {
			case 1:
				TargetClass = MeShenPi_YG.class;
				break;
			case 2:
				TargetClass = MeShenPi_managerActivity.class;
				break;
			}

			Intent intent8 = new Intent();
			intent8.setClass(getActivity(), TargetClass);
			startActivity(intent8);
			Toaster.show("我的审批");
			break;
		case R.id.me_loginout:// 登出
			// The left button ("返回") only closes the dialog; the right one ("确定") logs out.
			showDialog("是否确定注销此账户?", false, 1, "返回", "确定");
			break;
		}
	}

	/**
	 * Builds and shows a MyDialog whose right button logs out, whatever content or HandlerType is
	 * passed.
	 */
	private void showDialog(String Content, boolean isSigleButton,
			int HandlerType, String leftName, String RightName) {
		final MyDialog dialog = new MyDialog(getActivity());
		dialog.setContent(Content, isSigleButton, leftName, RightName,
				HandlerType);
		dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {

			@Override
			public void leftButton(int HandlerType) {
				dialog.dismiss();
			}

			@Override
			public void RightButton(int HandlerType) {
				dialog.dismiss();

				// The user is cleared and goHomeIndex reset to 0 before LoginActivity starts with
				// FLAG_ACTIVITY_CLEAR_TOP. Finishing the host activity then removes this page from
				// the back stack.
				UserManager.doLogout(getActivity());
				GuoAoApplication.goHomeIndex = 0;
				Intent intent6 = new Intent();
				intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent6.setClass(getActivity(), LoginActivity.class);
				startActivity(intent6);
				getActivity().finish();
			}
		});
		dialog.showDialog();
	}

	/**
	 * Handles messages on the looper of the thread that constructed this fragment; both cases hide
	 * the loading spinner first.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_ME:
				CommonTools.setLoadingVisible(getActivity(), false);
				// Clearing isgoto means a later resume reloads only after another visit to the
				// profile screen.
				isgoto = false;
				mAccountData = (AccountData) msg.obj;
				// Uses mDisplayImageOptions from initUI, so initUI must have run before a reply
				// arrives.
				ImageLoader.getInstance(getActivity()).displayImage(
						mAccountData.icon, mHead, mDisplayImageOptions);
				mNickName.setText(mAccountData.name);
				mShequ.setText(mAccountData.account);
				break;
			case HANDLER_MEFAIL:
				CommonTools.setLoadingVisible(getActivity(), false);
				Toaster.show(getString(R.string.error));
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when isgoto is still set from opening the profile screen; an ordinary
		// resume leaves the header as it is.
		if (isgoto) {
			creatMe();
		}
	}

	@Override
	public void init() {
		// Starts the first load. It uses getActivity() and getResources(), so the fragment must be
		// attached.
		creatMe();
	}
}
