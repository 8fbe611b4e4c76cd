/*
 * Turns a pushed message carried in an Intent's "content" extra into a system notification that
 * reopens that Intent, and can clear it again.
 */
package com.welrania;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvetec.express.R;
import com.welrania.tools.CommonTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification Util to post notification
 * 
 */
public class NotificationUtil {

	/**
	 * Post Notification Use Native Android API
	 */
	public static void showNotification(Intent openintent) {
		if (openintent != null) {
			try {
				String json = openintent.getStringExtra("content");

				// A missing "msg_content", "title" or "content_type" key throws JSONException,
				// which is caught and printed, so no notification is posted; content_type is read
				// only to require it.
				JSONObject jo = new JSONObject(json);

				String msg_content = jo.getString("msg_content");
				String msg_title = jo.getString("title");
				jo.getString("content_type");

				NotificationManager mNotificationManager = (NotificationManager) GuoAoApplication
						.getInstance().getSystemService(
								Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(
						R.drawable.logo,
						CommonTools.getString(msg_content),
						System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

				// Request code and notification id are both 97; FLAG_UPDATE_CURRENT swaps in the
				// new Intent's extras, and cancel followed by notify replaces any earlier message,
				// so only the latest one stays shown.
				PendingIntent contentIntent = PendingIntent.getActivity(
						GuoAoApplication.getInstance(), 97, openintent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification
						.setLatestEventInfo(GuoAoApplication.getInstance(),
								CommonTools.getString(msg_title),
								CommonTools.getString(msg_content),
								contentIntent);

				mNotificationManager.cancel(97);
				mNotificationManager.notify(97, notification);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * 取消通知
	 */
	public static void cancelNotify()
	{
		NotificationManager mNotificationManager = (NotificationManager) GuoAoApplication
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id 97 as showNotification, so this removes the message it posted.
		mNotificationManager.cancel(97); 
	}
}
