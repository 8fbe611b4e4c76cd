/*
 * Shows the stored evaluation for one express order and lets the user submit a star rating with
 * text. onCreate binds the views, intData reads the order and mode extras from the Intent and
 * wires the rating bar and submit button, and getDataFromServer then loads the current evaluation.
 * Both network calls post their results to mHandler, whose switch updates the views or shows
 * dialogs and toasts. Submitting goes through creatEvaluate, which sends the same order id and
 * type plus the star count and text; a reply code of -1 renews the activation code and repeats the
 * request.
 */
package com.welrania.module.main.fragment.shoujianfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.BaseAct;
import com.welrania.common.UserManager;
import com.welrania.entity.ResultMessage;
import com.welrania.image.ImageLoader;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.DaiFaActivity;
import com.welrania.module.main.fragment.data.EvaluteData;
import com.welrania.module.main.fragment.data.SearchEvaluteData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyDialog;
import com.welrania.ui.MyDialogs;
import com.welrania.ui.MyTitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 评价
 *
 */
public class Evaluate extends BaseAct {
	protected final int DIALOG_SUCCESS = 1;
	protected final int DIALOG_ERROR = 2;
	// 获取信息成功和失败
	protected static final int HANDLER_LEAVEINFO_DIS = 3;
	/**
	 * Values 3 and 4 stay apart from the submit results 1 and 2 below because all four are
	 * dispatched by the same mHandler switch.
	 */
	protected static final int HANDLER_LEAVEINFO_UNDIS = 4;
	private MyTitleView title;
	private TextView tv_num;
	private TextView tv_exprecom;
	private RatingBar room_ratingbar;
	private EditText et_content;
	private Button bt_conmmit;
	private ImageView iv_kuaidi_image;
	private EvaluteData mEvaluteData;
	private SearchEvaluteData serResultData;


	String flagYiZhiFu = "";
	String flagYiQianfa = "";
	String shoujian = "";
	/**
	 * Order id from the Intent; it is URL-encoded into both the lookup request and the submit
	 * request.
	 */
	private String Orderid;
	/**
	 * Whole stars taken from the rating bar; it stays 0 until the user rates, and 0 blocks
	 * submission.
	 */
	private int grade;
	/**
	 * Read with a default of false, so it is never null after intData; when true the success
	 * dialog leads to DaiFaActivity instead of only closing.
	 */
	Boolean flag;
	/**
	 * Text captured from et_content at the moment of the submit click, not while the user types.
	 */
	private String content;

	// 提交评价成功 失败
	private final int HANDLER_LEAVEINFO_SUCESS = 1;
	private final int HANDLER_LEAVEINFO_FAULSE = 2;
	String shoujianLeave = "";
	String fajianleave = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		title = (MyTitleView) findViewById(R.id.yishou_evaluate);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_exprecom = (TextView) findViewById(R.id.tv_exprecom);
		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_conmmit = (Button) findViewById(R.id.bt_conmmit);
		iv_kuaidi_image = (ImageView) findViewById(R.id.iv_kuaidi_image);

		title.setContent("评价", true, false, new MyTitleView.OnTitleCallBack() {

			@Override
			public void RightOnClick() {

			}

			@Override
			public void LeftOnClick() {
				finish();
			}
		});
		// intData has to run first, because it sets Orderid and the type extras that the request
		// reads.
		intData();

		getDataFromServer();

	}

	private void intData() {
		Intent intent = getIntent();
		Orderid = intent.getStringExtra("Orderid");
		flag = intent.getBooleanExtra("flag", false);
		flagYiZhiFu = intent.getStringExtra("yizhifu");
		shoujian = intent.getStringExtra("shoujian");
		shoujianLeave = intent.getStringExtra("shoujianLeave");
		fajianleave = intent.getStringExtra("fajianleave");
		Log.i("flagYiZhiFu", "-----" + flagYiZhiFu);

		room_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The cast truncates, so 3.5 stars becomes 3 and half a star becomes 0, which the
				// submit check treats as no rating.
				grade = (int) rating;
			}
		});

		bt_conmmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				content = et_content.getText().toString();
				Log.i("content", content);
				// Without a star count the request is not sent; a single-button prompt of type 2
				// asks for a rating instead.
				if (grade != 0) {
					creatEvaluate();
				} else {
					showDialog("亲，请对我们的服务进行评价", true, 2);
				}
			}
		});

	}

	// 获取服务端数据
	public void getDataFromServer() {
		Map<String, String> params = new HashMap<String, String>();
		// Type is 1 when the yizhifu extra equals the literal "flagYiZhiFu", otherwise 2 when the
		// shoujian extra equals "shoujian"; if neither matches, no Type is sent. equals is called
		// on the literal, so a missing (null) extra just fails the test.
		if ("flagYiZhiFu".equals(flagYiZhiFu)) {
			params.put("Type", "1");
		} else if ("shoujian".equals(shoujian)) {
			params.put("Type", "2");
		}
		String str = UserManager.getMyActcode();
		// Base64.DEFAULT ends its output with a newline, so the last character is cut off before
		// charAt1 is applied; for example "abc" encodes to "YWJj\n" and is trimmed to "YWJj".
		byte[] bc = Base64.encode(str.getBytes(), Base64.DEFAULT);
		String bcode = new String(bc);
		bcode = bcode.substring(0, bcode.length() - 1);
		bcode = CommonTools.charAt1(bcode);
		params.put("bcode", bcode);
		params.put("Orderid", CommonTools.string2UrlCode(Orderid));

		GetDataManager.post4(Urls.CmdGet.SEARCHEVALUATE, params,
				new IVolleyResponse<SearchEvaluteData>() {
					@Override
					public void onResponse(SearchEvaluteData response) {
						// Only code 1 goes to the handler, so the view updates run on the main
						// thread where the activity created mHandler.
						if (!(response == null) && response.getCode() == 1) {
							Message msg = Message.obtain();
							msg.obj = response;
							msg.what = HANDLER_LEAVEINFO_DIS;
							mHandler.sendMessage(msg);
						} else {
							// Code -1 hands off to creatActc on a new LoginActivity without a
							// retry here; any other failure only hides the loading indicator.
							if (response != null && response.getCode() == -1) {
								new LoginActivity().creatActc();
							} else {
								CommonTools.setLoadingVisible(
										getApplicationContext(), false);
							}
						}
					}

					@Override
					public void onErrorListener(VolleyError error) {
						// A network failure takes the UNDIS branch, which hides the rating bar.
						mHandler.sendEmptyMessage(HANDLER_LEAVEINFO_UNDIS);
					}
				}, SearchEvaluteData.class, this.getTag());
	}

	// handler处理
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_LEAVEINFO_DIS:
				CommonTools.setLoadingVisible(getApplicationContext(), false);
				// The lookup fills the tracking number, company name, earlier comment text and
				// company image; the rating bar itself is not set from the reply.
				serResultData = (SearchEvaluteData) msg.obj;
				tv_num.setText(serResultData.ExpNum);
				tv_exprecom.setText(serResultData.Exp_name);
				Log.i("serResultData", "-----" + serResultData.Content);
				et_content.setText(serResultData.Content);
				Log.i("Content", String.valueOf(serResultData.Content));
				ImageLoader.getInstance(getApplicationContext()).displayImage(
						serResultData.Exp_pic, iv_kuaidi_image, null, true);
				break;
			// 获取评价详情失败
			case HANDLER_LEAVEINFO_UNDIS:
				CommonTools.setLoadingVisible(getApplicationContext(), false);
				// With the rating bar hidden the user cannot set a star count, so grade stays 0
				// and the submit button only shows the rating prompt.
				room_ratingbar.setVisibility(View.INVISIBLE);
				Toaster.show("失敗");
				break;

			case HANDLER_LEAVEINFO_SUCESS:
				CommonTools.setLoadingVisible(getApplicationContext(), false);
				final ResultMessage obj = (ResultMessage) msg.obj;

				final MyDialogs myDialogs = new MyDialogs(Evaluate.this,
						R.style.dialog);

				TextView dialog_com = (TextView) myDialogs
						.findViewById(R.id.dialog_com);
				// Default close action: dismiss the dialog and finish this screen.
				dialog_com.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialogs.dismiss();
						finish();
					}
				});
				myDialogs.show();

				// setOnClickListener on the same view replaces the close listener, so with flag
				// set the button opens DaiFaActivity before finishing; flag is then cleared so a
				// later success on this screen only closes.
				if (flag) {

					TextView dialog_com2 = (TextView) myDialogs
							.findViewById(R.id.dialog_com);
					dialog_com2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialogs.dismiss();
							Intent intent = new Intent();
							intent.setClass(Evaluate.this, DaiFaActivity.class);
							startActivity(intent);
							finish();
						}
					});
					myDialogs.show();
					flag = false;
				}

				break;
			case HANDLER_LEAVEINFO_FAULSE:
				CommonTools.setLoadingVisible(getApplicationContext(), false);
				ResultMessage resultMessage = (ResultMessage) msg.obj;
				// the error path sends an empty message without a result
				if (resultMessage != null) {
					Toaster.show(resultMessage.getMessage());
				}
				break;

			default:
				break;
			}
		}
	};

	private void myDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("评价成功");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

	}

	/**
	 * 显示提示对话框的方法
	 * 
	 * @param Content
	 *            对话框内容
	 * @param isSigleButton
	 *            是否只需要一个按钮true为一个按钮
	 * @param type
	 *            对话框显示不同的viewType
	 */
	private void showDialog(String Content, boolean isSigleButton,
			final int type) {
		final MyDialog dialog = new MyDialog(this);
		dialog.setContent(Content, isSigleButton, null, null, type);
		dialog.setDialogCallBack(new MyDialog.onDialogCallBack() {
			public void leftButton(int type) {
				dialog.dismiss();
			}

			@Override
			public void RightButton(int type) {
			}
		});
		dialog.showDialog();
	}

	// 提交评价
	private void creatEvaluate() {
		Map<String, String> params = new HashMap<String, String>();
		// Same Type rule as the lookup, so both requests describe the order the same way.
		if ("flagYiZhiFu".equals(flagYiZhiFu)) {
			params.put("Type", "1");
		} else if ("shoujian".equals(shoujian)) {
			params.put("Type", "2");
		}
		String str = UserManager.getMyActcode();
		// The bcode is rebuilt on each call, so the retry after renewal picks up the renewed
		// activation code.
		byte[] bc = Base64.encode(str.getBytes(), Base64.DEFAULT);
		String bcode = new String(bc);
		bcode = bcode.substring(0, bcode.length() - 1);
		bcode = CommonTools.charAt1(bcode);
		params.put("bcode", bcode);

		params.put("Aid", UserManager.getUserInfo().getAid());
		// grade is sent as its decimal string, for example "4", while Content is sent without URL
		// encoding.
		params.put("Star", CommonTools.string2UrlCode(grade + ""));
		params.put("Content", content);
		params.put("Orderid", CommonTools.string2UrlCode(Orderid));

		GetDataManager.post4(Urls.CmdGet.EVALUATE, params, new IVolleyResponse<ResultMessage>() {
			@Override
			public void onResponse(ResultMessage response) {
				if (!(response == null) && response.getCode() == 1) {
					Message msg = Message.obtain();
					msg.obj = response;
					msg.what = HANDLER_LEAVEINFO_SUCESS;
					mHandler.sendMessage(msg);
				} else {
					if (response != null && response.getCode() == -1) {
						// Resends the same request once the renewed code is stored. Any other
						// code is ignored here.
						LoginActivity.renewActc(new Runnable() {
							@Override
							public void run() {
								creatEvaluate();
							}
						}, mHandler.obtainMessage(HANDLER_LEAVEINFO_FAULSE));
					}

				}
			}

			@Override
			public void onErrorListener(VolleyError error) {
				mHandler.sendEmptyMessage(HANDLER_LEAVEINFO_FAULSE);
			}
		}, ResultMessage.class, this.getTag());
	}

}
