/*
 * Application subclass that on start creates the location service and vibrator, initializes the
 * Baidu map SDK, data manager, toaster and JPush, and fills the static display metrics and image
 * folder that other code reads. Static helpers build temporary image paths, build a pin string
 * cached from the stored user, and register JPush tags. Tag registration flows from setJPushTag
 * through mHandler to JPush and back through mTagsCallback, which may post to mHandler again for a
 * delayed retry.
 */
package com.welrania;

import android.app.Application;
import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.SDKInitializer;
import com.welrania.common.UserManager;
import com.welrania.entity.Ser1UserInfo;
import com.welrania.imgcache.ImageCache;
import com.welrania.module.me.location.service.LocationService;
import com.welrania.net.GetDataManager;
import com.welrania.tools.CommonTools;
import com.welrania.tools.JPushUtil;
import com.welrania.tools.Toaster;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 自定义应用
 * 
 * 提供静态公用的服务
 * 
 * GuoAoApplication
 * 
 */
public class GuoAoApplication extends Application {

	public static String netWorkTimeOut = "network timeout!";//"网络超时！";
	public static String netWorkError = "network error!";//"网络错误！";

	/**
	 * Cached once non-empty; getPin then stops re-reading UserManager and keeps the first pin it
	 * found.
	 */
	private static String yonghuToken = null;
	public static String imgFolderPath = null;

	public static DisplayMetrics metrics;

	/**
	 * Null until onCreate runs; getInstance and every static helper that uses it depend on that.
	 */
	private static GuoAoApplication instance;
	public LocationService locationService;
	public Vibrator mVibrator;
	private MyReceiver jPushReciver;

	public static int goHomeIndex = 0;
	//是否有新寄件信息
	public static boolean isHasNewSend = false;
	//是否有新取件信息
	public static boolean isHasNewGet = false;
	//是否有新消息
	public static boolean HasNewMessage = false;

	public static String ACTION_NAME = "com.welrania.refreshkuaidi";

	@Override
	public void onCreate() {
		super.onCreate();

		/***
		 * 初始化定位sdk
		 */
		locationService = new LocationService(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
		SDKInitializer.initialize(getApplicationContext());

		// Set before the managers and JPush are initialized, because they receive it and later
		// code reaches the app through getInstance.
		instance = this;
		GetDataManager.init(instance);
		Toaster.init(instance);

		metrics = getResources().getDisplayMetrics();

		// Only filled while still empty, so a path assigned before onCreate is kept.
		if (TextUtils.isEmpty(imgFolderPath)) {
			imgFolderPath = ImageCache.getDiskCacheDir(this, "images").getAbsolutePath();
		}

		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

	public static String getTempImagePath() {
		// The file is named after the current millisecond count, as folder/<millis>.jpg, so two
		// calls in the same millisecond give the same path.
		return imgFolderPath + "/" + System.currentTimeMillis() + ".jpg";
	}

	public static String getPin() {
		if (TextUtils.isEmpty(yonghuToken)) {
			Ser1UserInfo ser1UserInfo = UserManager.getUserInfo();
			if ((ser1UserInfo != null) && !TextUtils.isEmpty(ser1UserInfo.getPin())) {
				yonghuToken = ser1UserInfo.getPin();
			}
		}

		return yonghuToken + "^^" + CommonTools.getDesPin(yonghuToken);
	}

	public static void setJPushTag() {
		Set<String> tagSet = new LinkedHashSet<String>();    //将用户手机串号作为标签整合成有序不可重复的set集合
		tagSet.add(CommonTools.getIMEI());
		// Tags go through mHandler as message what 1 rather than straight to JPush, so the first
		// attempt and each retry share one path.
		mHandler.sendMessage(mHandler.obtainMessage(1, tagSet));
	}

    private static final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                     // 超时后60秒重试
                     if (JPushUtil.isConnected(GuoAoApplication.getInstance())) {
                         // When there is no connection the retry is dropped; code 0 and all other
                         // codes post nothing further.
                         mHandler.sendMessageDelayed(mHandler.obtainMessage(1, tags), 1000 * 60);
                      }
                    break;
                default:
                      String failure = "Failed with errorCode = " + code;
            }
        }
    };

    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                JPushInterface.setAliasAndTags(GuoAoApplication.getInstance(), null,
                        (Set) msg.obj, mTagsCallback);
            } else {
                // Any message other than what 1 cancels pending tag retries.
                mHandler.removeMessages(1);
            }
        }
    };

    public static GuoAoApplication getInstance() {
        return instance;
    }


}
