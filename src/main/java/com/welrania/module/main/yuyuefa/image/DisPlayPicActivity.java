/*
 * Shows one price-list picture for the ids passed in the launching Intent. onCreate reads Vid and
 * Eid, wires the title's back button to finish, and calls creatDownImg. That method posts the ids
 * and an encoded bcode to the PRICELIST command. The network callback never touches views itself;
 * it sends a message to mHandler on the main looper. The handler hides the loading indicator and
 * either loads the returned picture address into the draggable image view or shows a failure
 * toast.
 */
package com.welrania.module.main.yuyuefa.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.pelvetec.express.R;
import com.welrania.base.BaseAct;
import com.welrania.common.UserManager;
import com.welrania.entity.DownImgData;
import com.welrania.module.login.LoginActivity;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.welrania.ui.MyTitleView;
import com.welrania.ui.ZoomImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.HashMap;
import java.util.Map;

public class DisPlayPicActivity extends BaseAct {
    MyTitleView myTitleView;
    private String vid;
    private String eid;
    private String shouJianId;
    private String faJianId;
    DownImgData downImgData;

    private DragImageView dragImageView; // 可以拖动的图像View类
    private int window_width, window_height;// 窗口宽高
    private int state_height;// 状态栏的高度
    private ViewTreeObserver viewTreeObserver;
    private ZoomImageView ziv; // 放大缩小

    private Bitmap mp;
    Uri uri;
    private String pathImage;// 图片地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
        setContentView(R.layout.activity_dis_play_pic);

        Intent intent = getIntent();
        vid = intent.getStringExtra("Vid");
        eid = intent.getStringExtra("Eid");
        shouJianId = intent.getStringExtra("ShouJianId");
        faJianId = intent.getStringExtra("FaJianId");

        myTitleView = (MyTitleView) findViewById(R.id.title);
        myTitleView.setContent("快递公司价目表", true, true, new MyTitleView.OnTitleCallBack() {

            @Override
            public void RightOnClick() {
            }

            @Override
            public void LeftOnClick() {
                finish();
            }
        });

        //获取窗口高度
        WindowManager manager = getWindowManager();
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();
        dragImageView = (DragImageView) findViewById(R.id.div_main);
        dragImageView.setmActivity(this);
        viewTreeObserver = dragImageView.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener runs on every layout pass, but the zero check means the
                        // status bar height is measured only until a nonzero value is found. The
                        // top of the window's visible frame is where content starts below the
                        // status bar.
                        if (state_height == 0) {
                            // 获取状况栏高度
                            Rect frame = new Rect();
                            getWindow().getDecorView()
                                    .getWindowVisibleDisplayFrame(frame);
                            state_height = frame.top;
                        }

                    }
                });
        // The request starts only after setContentView and findViewById, so dragImageView is
        // already set when a reply reaches the handler.
        creatDownImg();
    }

    /**
     * Bound to the main looper, so the loading indicator and image view are changed on the UI
     * thread whichever thread delivers the network callback.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_GetPIC_SUCCESS:
                    CommonTools.setLoadingVisible(DisPlayPicActivity.this, false);
                    downImgData = (DownImgData) msg.obj;
                    // An empty or missing pic leaves the view blank with the loading indicator
                    // hidden and shows no toast.
                    if(!TextUtils.isEmpty(downImgData.pic)) {
                        pathImage = downImgData.pic;
                        BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                        // Memory caching is off and decoding is capped at the screen size, so a
                        // large picture is sampled down instead of being kept at full resolution.
                        bitmapUtils.configMemoryCacheEnabled(false);
                        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(DisPlayPicActivity.this));
                        bitmapUtils.display(dragImageView, pathImage);
                    }
                    break;
                case HANDLER_GetPIC_FAIL:
                    CommonTools.setLoadingVisible(DisPlayPicActivity.this, false);
                    Toaster.show("图片下载失败");
                    break;
            }
        }
    };

    /**
     * Both ids are final with constant initializers, which makes them compile-time constants. That
     * lets the handler above use them as case labels even though they are declared after it.
     */
    private final int HANDLER_GetPIC_SUCCESS = 1;
    private final int HANDLER_GetPIC_FAIL = 2;

    private void creatDownImg() {
        CommonTools.setLoadingVisible(this, true);
        // bcode comes from UserManager.getMyActcode(): Base64.DEFAULT ends its output with a
        // newline, which the substring cuts off before CommonTools.charAt1 is applied.
        String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
        String trimmed = strBase64.substring(0,strBase64.length() - 1);
        Map<String, String> params = new HashMap<>();
        params.put("bcode", CommonTools.charAt1(trimmed));
        params.put("Vid", vid);
        params.put("Eid", eid);
        // Only code 1 counts as success. Code -1 hands LoginActivity.renewActc a Runnable that
        // repeats this whole request, plus a prepared failure message. Any other code, a null body
        // or a transport error ends in HANDLER_GetPIC_FAIL.
        GetDataManager.post4(Urls.CmdGet.PRICELIST, params, new IVolleyResponse<DownImgData>() {
            @Override
            public void onResponse(DownImgData response) {
                if (response != null && response.getCode() == 1) {
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = HANDLER_GetPIC_SUCCESS;
                    mHandler.sendMessage(msg);
                } else if (response != null && response.getCode() == -1) {
                    LoginActivity.renewActc(new Runnable() {
                        @Override
                        public void run() {
                            creatDownImg();
                        }
                    }, mHandler.obtainMessage(HANDLER_GetPIC_FAIL));
                } else {
                    mHandler.sendEmptyMessage(HANDLER_GetPIC_FAIL);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                mHandler.sendEmptyMessage(HANDLER_GetPIC_FAIL);
            }
        }, DownImgData.class, getTag());
    }
}
