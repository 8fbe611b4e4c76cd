/*
 * Checks the path of a JPush custom message through the app. The received list is opened and
 * loaded, and a parcel record is then changed directly in the backend data. A broadcast with the
 * push client's received-message action is sent to the app's own package. The test waits for the
 * list to show the changed number, then checks notification 97: its title and text, and a content
 * intent that opens the login screen with the message in its "content" extra.
 */
package com.welrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvetec.express.R;
import com.welrania.module.main.DaiShouActivity;
import com.welrania.module.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** A push message shows a notification that opens the app, and the open list reloads. */
public class PushTest extends TestBase {

	@Test
	public void pushMessageNotifiesAndReloadsTheOpenList() throws Exception {
		login();
		Application app = RuntimeEnvironment.getApplication();
		DaiShouActivity received = Robolectric.buildActivity(DaiShouActivity.class,
				new Intent(app, DaiShouActivity.class).putExtra("isShowAll", true)).setup().get();
		ListView list = ((PullToRefreshListView) received.findViewById(R.id.daishoulist_wei)).getRefreshableView();
		// Nine adapter entries are eight parcel rows plus the header entry the list counts first.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);

		// the mailroom's record of a parcel changes, and the push client delivers its message
		backend.db.find("parcels", "ID", "201").addProperty("ExpNum", "SF20261215299");
		// Category and package both name the app, and setPackage limits delivery to receivers in
		// that package.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, "新快递")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "您有一个新快递到达收发室")
				.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "1"));

		// The list shows the new number only if the message made the screen fetch its data again.
		waitUntil(() -> shows(list, "SF20261215299"));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(97);
		assertEquals("新快递", shadowOf(n).getContentTitle().toString());
		assertEquals("您有一个新快递到达收发室", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("content").contains("您有一个新快递到达收发室"));
	}

	private static boolean shows(ListView list, String number) {
		// Starts at 1 to skip the header entry at position 0.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			TextView id = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.daishou_id);
			if (id.getText().toString().contains(number)) {
				return true;
			}
		}
		return false;
	}
}
