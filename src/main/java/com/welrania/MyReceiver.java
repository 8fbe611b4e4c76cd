/*
 * Turns each custom push message into a notification that launches the app, then broadcasts
 * GuoAoApplication.ACTION_NAME so listening screens reload. The message, title and content type
 * travel as one JSON string in the launch intent's "content" extra, which the launched screen must
 * parse.
 */
package com.welrania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push client's messages: shows each as a notification that opens the app, and tells
 * the open lists to reload.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only custom messages are handled; other push actions, such as notification opens, end
		// here with no reload broadcast.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		try {
			JSONObject content = new JSONObject();
			content.put("msg_content", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			content.put("title", intent.getStringExtra(JPushInterface.EXTRA_TITLE));
			content.put("content_type", intent.getStringExtra(JPushInterface.EXTRA_CONTENT_TYPE));
			Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			open.putExtra("content", content.toString());
			NotificationUtil.showNotification(open);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent outside the try, so lists reload even when building the notification failed.
		context.sendBroadcast(new Intent(GuoAoApplication.ACTION_NAME));
	}
}
