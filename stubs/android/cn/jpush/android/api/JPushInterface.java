/*
 * Stand-in for the JPush push client's JPushInterface (the push service is not served here).
 * The service delivers a custom message to the app as the broadcast ACTION_MESSAGE_RECEIVED,
 * in the app's package category, with the message, title and content type as extras; this
 * stand-in holds those names, and answers tag requests as the service would: set while the
 * device is online, timed out otherwise.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";

	/** The push service's own logging; nothing is logged here. */
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Starts nothing here, unlike JPush's init.
	 */
	public static void init(Context context) {
	}

	/**
	 * Nothing is sent and nothing is checked, so only 0 or 6002 come back; JPush has more codes
	 * for bad aliases or tags.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final int code = info != null && info.isConnected() ? 0 : 6002;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, alias, tags);
			}
		});
	}

	/** Usage statistics of the push service; nothing is counted here. */
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
