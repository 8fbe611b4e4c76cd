/*
 * Builds a home screen with a rotating news panel, a number search box, a scan button, six
 * shortcut tiles and three count panels, each opening another activity. init() checks the network
 * and starts creatInformationImage(), which posts the user's encoded action code and id to the
 * server. A successful reply is handed to mHandler, which fills the news panel and the three
 * counts, sets the app-wide new-message flag and asks HomeActivity to refresh. Views are looked up
 * through the host activity, so they are only available from onActivityCreated onward, and a scan
 * started here returns through onActivityResult with request code 11.
 */
package com.welrania.module.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.GuoAoApplication;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.DaiFaActivity;
import com.welrania.module.main.DaiShouActivity;
import com.welrania.module.main.DaiZFActivity;
import com.welrania.module.main.HomeActivity;
import com.welrania.module.main.WenTiActivity;
import com.welrania.module.main.yuyuefa.SelectShouFaActivity;
import com.welrania.module.me.dizhibo.DiZhiBo_activity;
import com.welrania.module.search.SearchExpressName;
import com.welrania.module.search.SearchRecordActivity;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.BadgeView;
import com.welrania.ui.GridView_ItemWithText;
import com.welrania.ui.shuffview.InformationLoopPanel;
import com.welrania.ui.shuffview.data.InfoLoopResponseData;
import com.welrania.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only for the two buttons and the three count panels; the six tiles
 * report through mBaseCallback instead.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each tile is given an index in onActivityCreated, and that index picks the branch in
     * mBaseCallback.selectIndex.
     */
    private GridView_ItemWithText mYY_song;
    private GridView_ItemWithText mYY_fa;
    private GridView_ItemWithText mYY_cha;
    private GridView_ItemWithText mFJmanage;
    private GridView_ItemWithText mAdress;
    private GridView_ItemWithText mDaizhifu;

    private Button mSaoBtn;
    private Button mSouBtn;
    private EditText mNum;

    private RelativeLayout mShouJianRelative;
    private RelativeLayout mFaJianRelative;
    private RelativeLayout mWenTiJianRelative;

    /**
     * Filled from the server reply in mHandler; applyto() copies their current text into badges,
     * so badges built before a reply show whatever text the layout holds.
     */
    private TextView mShouNum;
    private TextView mFaNum;
    private TextView mWenTiNum;

    private InformationLoopPanel mInformationLoopPanel;

    /**
     * Holds the last successful reply; it stays null until the first HANDLER_GETIMAGE message, so
     * taps on the news panel before then do nothing.
     */
    private InfoLoopResponseData mInfoLoopResponseData;
    /**
     * Array order does not follow the tile indexes: mYY_song (index 0) takes image[1], while
     * mYY_fa (index 1) takes image[0].
     */
    private int[] image = {R.drawable.main_yuyue_fa, R.drawable.main_yuyue_shou, R.drawable.main_yuyue_jilu, R.drawable.main_yuyue_dai, R.drawable.main_yuyue_famanage, R.drawable.main_yuyue_address};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the XML root are not applied by the
        // inflater.
        View rootView = inflater.inflate(R.layout.mainfragment, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up through the activity rather than rootView, which only works once the fragment
        // view is attached to the activity's hierarchy.
        ScrollView scrollView = (ScrollView) this.getActivity().findViewById(R.id.sc_freement);
        // consume all touches so the page itself does not scroll
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mInformationLoopPanel = (InformationLoopPanel) getActivity().findViewById(R.id.main_looppanel);
        mInformationLoopPanel.setShowDescribe(false);
        mInformationLoopPanel.setOnMyItemListener(new InformationLoopPanel.OnMyItemClickListener() {
            @Override
            public void OnClick(int ItemId) {
                try {
                    String mUrl;
                    // ItemId indexes Row directly; an index out of range or a null news_url throws
                    // and is caught below.
                    if (mInfoLoopResponseData != null) {
                        if (!mInfoLoopResponseData.Row.get(ItemId).news_url.contains("http://")
                                && !mInfoLoopResponseData.Row.get(ItemId).news_url.contains("https://")) {
                            mUrl = "http://" + mInfoLoopResponseData.Row.get(ItemId).news_url;
                        } else {
                            mUrl = mInfoLoopResponseData.Row.get(ItemId).news_url;
                        }
                        Uri uri = Uri.parse(mUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        mInformationLoopPanel.requestFocus();
        mYY_song = (GridView_ItemWithText) getActivity().findViewById(R.id.main_express_yuyueshou);
        mYY_fa = (GridView_ItemWithText) getActivity().findViewById(R.id.main_express_yuyuefa);
        mYY_cha = (GridView_ItemWithText) getActivity().findViewById(R.id.main_express_cha);
        mFJmanage = (GridView_ItemWithText) getActivity().findViewById(R.id.main_express_fjmanage);
        mAdress = (GridView_ItemWithText) getActivity().findViewById(R.id.main_express_weiqianshou);
        mDaizhifu = (GridView_ItemWithText) getActivity().findViewById(R.id.main_express_daizhifu);
        mShouJianRelative = (RelativeLayout) getActivity().findViewById(R.id.main_express_shoujian);
        mFaJianRelative = (RelativeLayout) getActivity().findViewById(R.id.main_express_fajian);
        mWenTiJianRelative = (RelativeLayout) getActivity().findViewById(R.id.main_express_wentijian);

        mShouNum = (TextView) getActivity().findViewById(R.id.main_expres_shoujian_num);
        mFaNum = (TextView) getActivity().findViewById(R.id.main_expres_fajian_num);
        mWenTiNum = (TextView) getActivity().findViewById(R.id.main_expres_wentijian_num);

        mNum = (EditText) getActivity().findViewById(R.id.main_express_num);
        mSouBtn = (Button) getActivity().findViewById(R.id.main_express_sou);
        mSaoBtn = (Button) getActivity().findViewById(R.id.main_express_sao);

        // Only the search and scan buttons are wired here; the count panels are wired at the end
        // of this method.
        mSouBtn.setOnClickListener(this);
        mSaoBtn.setOnClickListener(this);
        mYY_song.setImage(image[1]);
        mYY_fa.setImage(image[0]);
        mYY_cha.setImage(image[2]);
        mAdress.setImage(image[5]);
        mDaizhifu.setImage(image[3]);
        mFJmanage.setImage(image[4]);
        mAdress.setText("地址簿");
        mDaizhifu.setText("待支付");
        mFJmanage.setText("发件管理");
        mYY_song.setText("收件");
        mYY_fa.setText("发件");
        mYY_cha.setText("查件记录");
        // These indexes must stay in step with the case labels in mBaseCallback; changing one
        // without the other opens the wrong screen.
        mYY_song.setCallBack(mBaseCallback, 0);
        mYY_fa.setCallBack(mBaseCallback, 1);
        mYY_cha.setCallBack(mBaseCallback, 2);
        mAdress.setCallBack(mBaseCallback, 3);
        mDaizhifu.setCallBack(mBaseCallback, 4);
        mFJmanage.setCallBack(mBaseCallback, 5);
        mYY_song.invalidate();
        mShouJianRelative.setOnClickListener(this);
        mFaJianRelative.setOnClickListener(this);
        mWenTiJianRelative.setOnClickListener(this);
    }

    /**
     * Sends the Base64 form of the action code, passed through CommonTools.charAt1, together with
     * the user id; the reply is routed to mHandler rather than touching views here.
     */
    private void creatInformationImage() {
        String mActc = UserManager.getMyActcode();
        // getBytes() uses the platform default charset, so the encoded value depends on that
        // charset for non-ASCII codes.
        String bytec = new String(Base64.encode(mActc.getBytes(), Base64.DEFAULT));
        // drop the trailing newline that Base64.DEFAULT appends
        String actc = bytec.substring(0, bytec.length() - 1);
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("bcode", CommonTools.charAt1(actc));
        mParams.put("Aid", UserManager.getUserId());
        GetDataManager.post4(Urls.CmdGet.AD, mParams, new IVolleyResponse<InfoLoopResponseData>() {

            @Override
            public void onResponse(InfoLoopResponseData response) {
                // Code 1 means success. Code -1 renews the action code and then reruns this whole
                // request, and renewActc is given a failure message to use. Any other code, or a
                // null reply, sends a failure message.
                if (response != null && response.getCode() == 1) {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_GETIMAGE;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                } else if (response != null && response.getCode() == -1) {
                    // Each -1 reply starts another renewal and request, so the loop only ends when
                    // the server stops answering -1 or renewActc does not run the retry.
                    LoginActivity.renewActc(new Runnable() {
                        @Override
                        public void run() {
                            creatInformationImage();
                        }
                    }, mHandler.obtainMessage(HANDLER_GETIMAGEFAIL));
                } else {
                    // mHandler has no case for HANDLER_GETIMAGEFAIL, so a failure leaves the panel
                    // and counts unchanged.
                    mHandler.sendEmptyMessage(HANDLER_GETIMAGEFAIL);
                }

            }

            @Override
            public void onErrorListener(VolleyError error) {
                mHandler.sendEmptyMessage(HANDLER_GETIMAGEFAIL);
            }
        }, InfoLoopResponseData.class, getTag());
    }

    @Override
    public void init() {
        // Online, the request is sent and this method touches no loading indicator; offline, the
        // indicator is hidden and a toast asks the user to turn the network on.
        if (CommonTools.isNetWorkAvailable()) {
            creatInformationImage();
        } else {
            CommonTools.setLoadingVisible(getActivity(), false);
            Toaster.show("无网络连接，请开启！");

        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.main_express_sou:
                // Blank input is ignored; after launching the search the field is cleared, so
                // returning to this screen shows an empty box.
                String num = mNum.getEditableText().toString();
                if (!num.equals("")) {
                    intent = new Intent();
                    intent.putExtra("num", num);
                    intent.setClass(getActivity(), SearchExpressName.class);
                    startActivity(intent);
                    mNum.setText("");
                }
                break;
            case R.id.main_express_sao:
                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 11 must match the case in onActivityResult, or the scan result is
                // dropped.
                startActivityForResult(openCameraIntent, 11);
                break;
            case R.id.main_express_shoujian:
                intent = new Intent();
                // The same activity opened from tile index 0 gets isShowAll false; this panel asks
                // for the full list.
                intent.putExtra("isShowAll", true);
                intent.setClass(getActivity(), DaiShouActivity.class);
                startActivity(intent);
                break;
            case R.id.main_express_fajian:
                intent = new Intent();
                intent.setClass(getActivity(), DaiFaActivity.class);
                startActivity(intent);
                break;
            case R.id.main_express_wentijian:
                intent = new Intent();
                intent.setClass(getActivity(), WenTiActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    ;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 11 are used. The "result" extra is shown in a
        // toast and then searched exactly like a typed number.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras;
            switch (requestCode) {
                case 11:
                    if (data != null) {
                        extras = data.getExtras();
                        String scanResult = extras.getString("result");
                        Toaster.show(scanResult);
                        Intent intent = new Intent();
                        intent.putExtra("num", scanResult);
                        intent.setClass(getActivity(), SearchExpressName.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    ;

    /**
     * Maps tile indexes to activities: 0 receiving list, 1 send selection, 2 search records, 3
     * address book, 4 pending payments, 5 the same activity as the send count panel.
     */
    GridView_ItemWithText.MyCallBack mBaseCallback = new GridView_ItemWithText.MyCallBack() {

        @Override
        public void selectIndex(int index) {
            Intent intent;
            switch (index) {
                case 0:
                    intent = new Intent();
                    intent.putExtra("isShowAll", false);
                    intent.setClass(getActivity(), DaiShouActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent();
                    intent.setClass(getActivity(), SelectShouFaActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent();
                    intent.setClass(getActivity(), SearchRecordActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent();
                    intent.putExtra("isShowAll", false);
                    intent.setClass(getActivity(), DiZhiBo_activity.class);
                    startActivity(intent);
                    break;
                case 4:
                    intent = new Intent();
                    intent.putExtra("isShowAll", false);
                    intent.setClass(getActivity(), DaiZFActivity.class);
                    startActivity(intent);
                    break;
                case 5:
                    intent = new Intent();
                    intent.setClass(getActivity(), DaiFaActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }


        }

    };

    /**
     * Attaches badges to three tiles: two take the current send and receive counts, and the third
     * always shows a fixed text.
     */
    public void applyto() {
        BadgeView badge = new BadgeView(getActivity(), mFJmanage);
        badge.setText(mFaNum.getText().toString());
        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge.show();

        BadgeView badge2 = new BadgeView(getActivity(), mYY_song);
        badge2.setText(mShouNum.getText().toString());
        badge2.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge2.show();

        BadgeView badge3 = new BadgeView(getActivity(), mDaizhifu);
        badge3.setText("6");
        badge3.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge3.show();
    }

    /**
     * Message codes shared by the request callback and mHandler; only HANDLER_GETIMAGE is handled.
     */
    private final int HANDLER_GETIMAGE = 1;
    private final int HANDLER_GETIMAGEFAIL = 2;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * fragment, normally the main thread, which lets handleMessage update views.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings({"unchecked", "unused"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_GETIMAGE:
                    // The reply is kept so that later taps on the news panel can read news_url by
                    // item position.
                    mInfoLoopResponseData = (InfoLoopResponseData) msg.obj;
                    mInformationLoopPanel.setData(mInfoLoopResponseData);
                    mInformationLoopPanel.autoPlay(true);
                    mShouNum.setText(mInfoLoopResponseData.expressNum.S_num);
                    mFaNum.setText(mInfoLoopResponseData.expressNum.F_num);
                    mWenTiNum.setText(mInfoLoopResponseData.expressNum.W_num);

                    // Any flag other than "1" clears the global new-message flag; notifyMessage
                    // then lets HomeActivity reflect the new value.
                    if (mInfoLoopResponseData.flag.equals("1")) {
                        GuoAoApplication.HasNewMessage = true;
                    } else {
                        GuoAoApplication.HasNewMessage = false;
                    }
                    HomeActivity.notifyMessage();
                    break;
                default:
                    break;
            }
        }

        ;
    };
}
