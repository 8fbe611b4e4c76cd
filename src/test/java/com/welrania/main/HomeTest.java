/*
 * Drives HomeActivity and the message screens under Robolectric against the TestBase backend,
 * seeding parcels, orders and banners in the backend store before the screen loads them. home()
 * logs in, builds the activity, waits for at least two banner pages and turns auto-play off so
 * that page positions stay where the tests set them. Banner taps are real touch events on the
 * pager, and the started intents are read back and compared. The lifecycle tests pause, stop,
 * restart, recreate or destroy the controller and then check that counts, banners and tabs still
 * load.
 */
package com.welrania.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.GuoAoApplication;
import com.welrania.TestBase;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.DaiFaActivity;
import com.welrania.module.main.DaiShouActivity;
import com.welrania.module.main.DaiZFActivity;
import com.welrania.module.main.HomeActivity;
import com.welrania.module.main.WenTiActivity;
import com.welrania.module.main.yuyuefa.SelectShouFaActivity;
import com.welrania.module.me.dizhibo.DiZhiBo_activity;
import com.welrania.module.message.MessageActivity;
import com.welrania.module.message.ShowMessageActivity;
import com.welrania.module.search.SearchRecordActivity;
import com.welrania.ui.shuffview.InformationLoopPanel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Home screen: dashboard, messages, the me tab. */
public class HomeTest extends TestBase {

	/** Home after login, with the banners loaded. */
	private ActivityController<HomeActivity> home() throws Exception {
		// The home screen's requests need a logged-in user, so login comes before building the
		// activity.
		login();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// banners() is null until the panel has its pager, and fewer than two pages means the
		// banner list has not loaded yet.
		waitUntil(() -> banners(c.get()) != null && banners(c.get()).getChildCount() >= 2);
		// pages stay where the test puts them
		((InformationLoopPanel) c.get().findViewById(R.id.main_looppanel)).autoPlay(false);
		return c;
	}

	private static ViewPager banners(Activity a) {
		// The pager is found inside the loop panel, and null is returned while the panel has not
		// created it.
		return (ViewPager) a.findViewById(R.id.main_looppanel).findViewById(R.id.viewPager);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a real down and up pair 40 ms apart at (20, 20) instead of performClick, so that the
	 * pager's own touch handling decides which page was tapped.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 20, 0));
		// The pause lets the handlers that the tap set off run before the caller looks for a
		// started intent.
		settle(400);
	}

	/**
	 * Builds a parcel record for the seeded phone at mailroom Vid 1, with a fresh id from the
	 * store so that records never collide.
	 */
	private static JsonObject parcel(String type, String problem) {
		JsonObject p = new JsonObject();
		p.addProperty("ID", backend.db.newId());
		p.addProperty("phone", "13800000001");
		p.addProperty("Vid", "1");
		p.addProperty("Type", type);
		p.addProperty("problem", problem);
		return p;
	}

	@Test
	public void dashboardShowsBannersCountsAndMark() throws Exception {
		backend.db.list("parcels").add(parcel("1", "0"));
		backend.db.list("parcels").add(parcel("2", "1"));
		// This third parcel belongs to mailroom 2, a different mailroom from the other two.
		JsonObject elsewhere = parcel("1", "1");
		elsewhere.addProperty("Vid", "2");
		backend.db.list("parcels").add(elsewhere);
		// One order is seeded for user 1 in each of these states.
		for (String state : new String[] { "paid", "sent", "refused", "waiting", "topay", "cancelled" }) {
			JsonObject order = new JsonObject();
			order.addProperty("ID", backend.db.newId());
			order.addProperty("Aid", "1");
			order.addProperty("State", state);
			backend.db.list("orders").add(order);
		}
		HomeActivity a = home().get();
		// the page shown first is banner 2, whose link lacks "http://"
		tap(banners(a));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/news/2", view.getDataString());
		// what the panels' screens list at mailroom 1: 未签收 10 + 1; the sent tabs 6 + paid, sent and
		// refused; the problem tabs 3 orders and 3 + 1 parcels
		assertEquals("11", text(a, R.id.main_expres_shoujian_num));
		assertEquals("9", text(a, R.id.main_expres_fajian_num));
		assertEquals("7", text(a, R.id.main_expres_wentijian_num));
		// the seeded user has unread messages: the title's right button shows the mark
		assertTrue(GuoAoApplication.HasNewMessage);
		View message = a.findViewById(R.id.title).findViewById(R.id.title_message);
		// The title's message button must use the drawable that marks unread messages.
		assertEquals(R.drawable.com_btn_xiaoxi_normal_01, shadowOf(message.getBackground()).getCreatedFromResId());
		message.performClick();
		assertEquals(MessageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void twoBannersOpenTheirLinksOnEveryPage() throws Exception {
		// Removing index 2 leaves two banners.
		backend.db.list("banners").remove(2);
		HomeActivity a = home().get();
		ViewPager pager = banners(a);
		// Page indexes 101 to 103 alternate between the two banners: even pages open banner 1's
		// link and odd pages open banner 2's link, so 101 gives news/2 and 102 gives news/1.
		for (int page = 101; page <= 103; page++) {
			// Passing false jumps straight to the page, so the tap cannot land while a scroll is
			// still moving.
			pager.setCurrentItem(page, false);
			tap(pager);
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(page % 2 == 0 ? "http://127.0.0.1/news/1" : "http://www.example.com/news/2", view.getDataString());
		}
	}

	@Test
	public void returningToHomeStillShowsBanners() throws Exception {
		ActivityController<HomeActivity> c = home();
		// The parcel is added after the first load, so only a reload can change the count.
		backend.db.list("parcels").add(parcel("1", "0"));
		String before = text(c.get(), R.id.main_expres_shoujian_num);
		// Running the whole pause-to-resume cycle on the controller brings the screen back to the
		// front and makes it fetch its data again.
		c.pause().stop().restart().start().resume();
		waitUntil(() -> !text(c.get(), R.id.main_expres_shoujian_num).equals(before));
		settle(300);
		ViewGroup panel = c.get().findViewById(R.id.main_looppanel);
		// The reload must replace the panel's content rather than add a second pager beside it.
		assertEquals(1, panel.getChildCount());
		assertTrue(banners(c.get()).getChildCount() >= 2);
	}

	@Test
	public void tilesAndPanelsOpenTheirScreens() throws Exception {
		HomeActivity a = home().get();
		int[] tiles = { R.id.main_express_yuyueshou, R.id.main_express_yuyuefa, R.id.main_express_cha,
				R.id.main_express_weiqianshou, R.id.main_express_daizhifu, R.id.main_express_fjmanage };
		Class<?>[] screens = { DaiShouActivity.class, SelectShouFaActivity.class, SearchRecordActivity.class,
				DiZhiBo_activity.class, DaiZFActivity.class, DaiFaActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			// Each tile holds its own image view with this id, and the click goes to that image,
			// not to the tile.
			a.findViewById(tiles[i]).findViewById(R.id.main_gridview_item_image).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only its
			// own tile's intent; tiles and screens are matched by index.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		int[] panels = { R.id.main_express_shoujian, R.id.main_express_fajian, R.id.main_express_wentijian };
		Class<?>[] targets = { DaiShouActivity.class, DaiFaActivity.class, WenTiActivity.class };
		for (int i = 0; i < panels.length; i++) {
			a.findViewById(panels[i]).performClick();
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(targets[i].getName(), intent.getComponent().getClassName());
		}
	}

	@Test
	public void messagesListAndOneMessage() throws Exception {
		login();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = a.findViewById(R.id.message_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Builds the first row through the adapter with no view to reuse, which is how the list
		// itself would draw it.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("您有新的快递", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("2026-12-10 09:30", ((TextView) row.findViewById(R.id.time)).getText().toString());
		// Loading the list clears the app-wide new-message flag.
		assertTrue(!GuoAoApplication.HasNewMessage);
		// The backend's AD query for user 1 also answers flag 0 once the list has loaded.
		assertEquals("0", call("AD", "bcode", bcode(), "Aid", "1").get("flag").getAsString());
		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowMessageActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the message screen gets the extras the list put in it.
		ShowMessageActivity show = Robolectric.buildActivity(ShowMessageActivity.class, intent).setup().get();
		assertEquals("您的顺丰快递已到阳光花园收发室，请凭手机号到收发室领取。", text(show, R.id.content));
	}

	@Test
	public void meTabShowsAccountAndLogsOut() throws Exception {
		HomeActivity a = home().get();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		waitUntil(() -> text(a, R.id.me_name).equals("张三"));
		// This field shows the account's phone number.
		assertEquals("13800000001", text(a, R.id.me_shequ));
		a.findViewById(R.id.me_loginout).performClick();
		settle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The logout click only asks for confirmation: the dialog is up and nothing has been
		// started yet.
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
		// The confirm button is found by its text in the dialog's view tree.
		View ok = find(dialog.getWindow().getDecorView(), "确定");
		ok.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Confirming opens LoginActivity and finishes the home screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void secureBannerLinksOpenAsTheyAre() throws Exception {
		for (JsonElement b : backend.db.list("banners")) {
			b.getAsJsonObject().addProperty("url", "https://www.example.com/news/" + b.getAsJsonObject().get("ID").getAsString());
		}
		HomeActivity a = home().get();
		tap(banners(a));
		assertEquals("https://www.example.com/news/2", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void refusedAccountCodeIsRenewedOnceThenTheMeTabFails() throws Exception {
		// ACCOUNT requests are refused even after renewal, so opening the me tab must end in the
		// error toast after 2 sends.
		AtomicInteger sent = refuseAccessCode("ACCOUNT");
		HomeActivity a = home().get();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		waitUntil(() -> a.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
		settle(500);
		assertEquals(2, sent.get());
	}

	@Test
	public void recreatedHomeStillLoadsItsTabs() throws Exception {
		ActivityController<HomeActivity> c = home();
		// recreate swaps in a new activity instance, so c.get() is called again afterwards instead
		// of reusing the old reference.
		c.recreate();
		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(2);
		waitUntil(() -> text(c.get(), R.id.me_name).equals("张三"));
	}

	/** The view in a tree whose text is the given one. */
	private static View find(View v, String text) {
		// Pre-order, depth-first search that returns the first view whose text matches, or null
		// when none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aLaterLoadOfThreeBannersShowsEachPictureAndClosingHomeStopsTheTurns() throws Exception {
		// The third banner is held back during the first load so that home() sees two, and it is
		// put back before the reload.
		com.google.gson.JsonElement third = backend.db.list("banners").remove(2);
		ActivityController<HomeActivity> c = home();
		backend.db.list("banners").add(third);
		ViewPager two = banners(c.get());
		c.pause().stop().restart().start().resume();
		// A different pager object shows that the reload rebuilt the pager for three banners.
		waitUntil(() -> banners(c.get()) != two);
		ViewPager pager = banners(c.get());
		// Visiting pages 101 to 103 creates a page for each of the three banners, so all three
		// pictures get loaded.
		for (int page = 101; page <= 103; page++) {
			pager.setCurrentItem(page, false);
			settle(100);
		}
		waitUntil(() -> pictures(pager) != null);
		// each page shows the picture of the banner it was made for, and the three banners three pictures
		java.util.Map<Object, android.graphics.Bitmap> shown = pictures(pager);
		// Three tags mean that three different banners have pages.
		assertEquals(3, shown.size());
		for (android.graphics.Bitmap p : shown.values()) {
			// sameAs compares pixels, so each picture must match only itself: no two banners share
			// a picture.
			assertEquals(1, shown.values().stream().filter(p::sameAs).count());
		}
		// the home screen closes: its banners turn no more
		c.pause().stop().destroy();
		settle(100);
		int page = pager.getCurrentItem();
		// After destroy, waiting 5.5 seconds must leave the current page where it was.
		settle(5500);
		assertEquals(page, pager.getCurrentItem());
	}

	/** The pages' downloaded pictures by the banner each page was made for, or null while one is loading. */
	private static java.util.Map<Object, android.graphics.Bitmap> pictures(ViewPager pager) {
		// Pictures are keyed by each page's tag, so several pages made for the same banner share
		// one entry.
		java.util.Map<Object, android.graphics.Bitmap> shown = new java.util.HashMap<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The cast expects every child of the pager to be an ImageView.
			android.widget.ImageView v = (android.widget.ImageView) pager.getChildAt(i);
			// A page without a bitmap, or one still showing the default logo drawable, means
			// loading is not finished, and null makes the caller keep waiting.
			if (!(v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)
					|| shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.we13_icon_logo_moren) {
				return null;
			}
			android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap();
			// put returns the previous picture for this tag, and two pages of the same banner must
			// show the same picture.
			android.graphics.Bitmap before = shown.put(v.getTag(), b);
			assertTrue(before == null || before.sameAs(b));
		}
		return shown;
	}
}
