/*
 * Drives the received, sent and problem screens against the backend's seeded data and checks what
 * their pull-to-refresh lists show. The helpers read rows through the list adapter, where position
 * 0 is a header entry, so row i is adapter position i + 1. show turns a tab, then pauses and
 * resumes the activity so the tab reloads. Reload tests change backend.db records directly, and
 * other tests replace a command's handler to force empty or refused answers.
 */
package com.welrania.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvetec.express.R;
import com.welrania.TestBase;
import com.welrania.module.main.DaiFaActivity;
import com.welrania.module.main.DaiShouActivity;
import com.welrania.module.main.WenTiActivity;
import com.welrania.module.main.YiFaDetailActivity;
import com.welrania.module.main.fragment.shoujianfragment.Evaluate;
import com.welrania.module.main.fragment.shoujianfragment.SearchEvaluate;
import com.welrania.module.search.ExpressProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/** Received, sent and problem parcels: tabs, paging, booking a delivery time, rating. */
public class ListsTest extends TestBase {

	/**
	 * Logs in before the activity's first requests; all sets the isShowAll extra, which in the
	 * seeded data changes the waiting tab from seven rows to eight.
	 */
	private ActivityController<DaiShouActivity> received(boolean all) throws Exception {
		login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DaiShouActivity.class).putExtra("isShowAll", all);
		return Robolectric.buildActivity(DaiShouActivity.class, i).setup();
	}

	/** Shows a tab as the user comes back to it: the holder reloads the tab on show. */
	private static void show(ActivityController<?> c, int pager, int tab) {
		((ViewPager) c.get().findViewById(pager)).setCurrentItem(tab, false);
		// The page was turned without animation just before, so pausing and resuming now reloads
		// the newly shown tab at once.
		c.pause().resume();
	}

	private static PullToRefreshListView ptr(Activity a, int id) {
		return (PullToRefreshListView) a.findViewById(id);
	}

	/** Rows shown (without the header row), or -1 before the list has any. */
	private static int rows(Activity a, int id) {
		PullToRefreshListView p = ptr(a, id);
		// The first adapter entry is a header, hence the minus one: an adapter count of 9 means 8
		// rows.
		return p == null || p.getRefreshableView().getAdapter() == null ? -1 : p.getRefreshableView().getAdapter().getCount() - 1;
	}

	private static View row(Activity a, int id, int i) {
		ListView l = ptr(a, id).getRefreshableView();
		// Builds a fresh view from the adapter instead of reading an on-screen child, so rows
		// outside the visible area can be read too.
		return l.getAdapter().getView(i + 1, null, l);
	}

	private static List<String> column(Activity a, int list, int field) {
		List<String> texts = new ArrayList<>();
		// rows is read again on each pass; it gives -1 for a list without an adapter, which leaves
		// the column empty.
		for (int i = 0; i < rows(a, list); i++) {
			texts.add(text(row(a, list, i), field));
		}
		return texts;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String field(String parcel, String key) {
		// Reads the stored value straight from the backend data, not through the app.
		return backend.db.find("parcels", "ID", parcel).get(key).getAsString();
	}

	@Test
	public void receivedTabsShowTheUsersParcelsByState() throws Exception {
		Activity part = received(false).get();
		waitUntil(() -> rows(part, R.id.daishoulist_wei) == 7);
		// Without isShowAll the waiting tab has seven rows and leaves this parcel out.
		assertFalse(column(part, R.id.daishoulist_wei, R.id.daishou_id).contains("ZT20261129203"));

		ActivityController<DaiShouActivity> c = received(true);
		Activity a = c.get();
		waitUntil(() -> rows(a, R.id.daishoulist_wei) == 8);
		List<String> waiting = column(a, R.id.daishoulist_wei, R.id.daishou_id);
		assertTrue(waiting.contains("ZT20261129203"));
		// another mailroom, another phone
		assertFalse(waiting.contains("YD20261130216") || waiting.contains("SF20261130217"));
		assertEquals("顺丰速运", text(row(a, R.id.daishoulist_wei, 0), R.id.daishou_wuliu));

		show(c, R.id.daishoulist_pager, 1);
		waitUntil(() -> rows(a, R.id.daishoulist_weiqian) == 2);
		assertEquals(Arrays.asList("ZT20261125211", "YD20261124212"), column(a, R.id.daishoulist_weiqian, R.id.daishou_id));

		show(c, R.id.daishoulist_pager, 2);
		waitUntil(() -> rows(a, R.id.daishoulist_yi) == 3);
		// Rows 0 and 1 show the two labels for a parcel not yet rated and one already rated.
		assertEquals("评价", text(row(a, R.id.daishoulist_yi, 0), R.id.yishou_evaluate));
		assertEquals("查看评价", text(row(a, R.id.daishoulist_yi, 1), R.id.yishou_evaluate));
		// The third signed row has no rating button; INVISIBLE keeps its space in the row.
		assertEquals(View.INVISIBLE, row(a, R.id.daishoulist_yi, 2).findViewById(R.id.yishou_evaluate).getVisibility());
	}

	@Test
	public void pullUpPagesPastEightAndPullDownStartsOver() throws Exception {
		Activity a = received(true).get();
		waitUntil(() -> rows(a, R.id.daishoulist_wei) == 8);
		PullToRefreshListView p = ptr(a, R.id.daishoulist_wei);
		// An upward drag to the end asks for page 2; ten rows afterwards means two rows were
		// appended after the first eight.
		drag(p, -10);
		waitUntil(() -> rows(a, R.id.daishoulist_wei) == 10);
		assertEquals("YT20261126210", text(row(a, R.id.daishoulist_wei, 9), R.id.daishou_id));
		// A second pull up finds no further page: once refreshing stops, the count is still ten.
		drag(p, -10);
		waitUntil(() -> !p.isRefreshing());
		assertEquals(10, rows(a, R.id.daishoulist_wei));
		// the first parcel is signed meanwhile: the pull down reloads page 1 from the backend without it
		backend.db.find("parcels", "ID", "201").addProperty("Type", "2");
		drag(p, 10);
		waitUntil(() -> rows(a, R.id.daishoulist_wei) == 8 && !column(a, R.id.daishoulist_wei, R.id.daishou_id).contains("SF20261130201"));
	}

	@Test
	public void aSentTabAnsweredWithoutRowsShowsEmpty() throws Exception {
		// TAKING now answers success with no rows, so the first sent tab must stay empty and show
		// the toast 暂无数据.
		backend.command("TAKING", r -> BackendServer.ok());
		login();
		Activity a = Robolectric.buildActivity(DaiFaActivity.class).setup().get();
		waitUntil(() -> rows(a, R.id.daifalist_wei) == 0 && "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aReusedSentRowDropsTheCollectionLabelOfTheRowBefore() throws Exception {
		// Adds a sent order with status 2, whose label differs from the seeded sent orders that
		// show 快递公司揽收.
		JsonObject order = new JsonObject();
		order.addProperty("ID", backend.db.newId());
		order.addProperty("Aid", "1");
		order.addProperty("State", "sent");
		order.addProperty("status", "2");
		order.addProperty("OrderNum", "YY20261201999");
		backend.db.list("orders").add(order);
		login();
		ActivityController<DaiFaActivity> c = Robolectric.buildActivity(DaiFaActivity.class).setup();
		Activity a = c.get();
		show(c, R.id.daifalist_pager, 2);
		waitUntil(() -> rows(a, R.id.daifalist_yi) == 4);
		int i = column(a, R.id.daifalist_yi, R.id.yifajian_danhao).indexOf("YY20261201999");
		ListView l = ptr(a, R.id.daifalist_yi).getRefreshableView();
		// Takes a seeded row, position 1 unless the new order comes first, and builds it fresh to
		// get a view with its label set.
		View v = l.getAdapter().getView(i == 0 ? 2 : 1, null, l);
		assertEquals("快递公司揽收", text(v, R.id.yifajian_money));
		// Passes that view back as the convertView for the new order, whose label must come out
		// empty instead of keeping the previous row's label.
		v = l.getAdapter().getView(i + 1, v, l);
		assertEquals("", text(v, R.id.yifajian_money));
	}

	@Test
	public void recreatedProblemScreenKeepsOneList() throws Exception {
		login();
		ActivityController<WenTiActivity> c = Robolectric.buildActivity(WenTiActivity.class).setup();
		waitUntil(() -> rows(c.get(), R.id.wentilist_wei) == 3);
		c.recreate();
		waitUntil(() -> rows(c.get(), R.id.wentilist_wei) == 3);
		// One fragment after recreate means the screen does not add a second one beside the
		// fragment the system restores.
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void refusedProblemCodeIsRenewedOnceThenTheTabFails() throws Exception {
		AtomicInteger sent = new AtomicInteger();
		// Only Type 2 requests are counted and refused with -1; every other type gets an empty
		// answer, so only the second tab is affected.
		backend.command("PROBLEM", r -> {
			if (!"2".equals(r.get("Type"))) {
				return BackendServer.fail("0", "暂无数据");
			}
			sent.incrementAndGet();
			return BackendServer.fail("-1", "access code unknown");
		});
		login();
		ActivityController<WenTiActivity> c = Robolectric.buildActivity(WenTiActivity.class).setup();
		// settle lets the first tab's requests finish, and resetting the toasts keeps theirs from
		// satisfying the wait below.
		settle(500);
		ShadowToast.reset();
		show(c, R.id.wentilist_pager, 1);
		waitUntil(() -> c.get().getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
		// Two requests mean the refused code was renewed and the request retried once, with no
		// further retry in the next half second.
		settle(500);
		assertEquals(2, sent.get());
	}

	/** A finger's drag on the list in small moves of step px (up when negative), long enough to reach its end. */
	private static void drag(View list, int step) {
		long t = SystemClock.uptimeMillis();
		// Starts at the bottom edge for an upward drag and at the top edge for a downward one.
		float x = list.getWidth() / 2f, y = step < 0 ? list.getHeight() - 1 : 1;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With a step of 10, 600 moves cover 6000 px over 12 seconds of event time, far past any
		// list height; the up event follows 20 ms after the last move.
		for (int i = 1; i <= 600; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y += step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 12020, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void bookingADeliveryTimeShowsOnTheRow() throws Exception {
		Activity a = received(true).get();
		waitUntil(() -> rows(a, R.id.daishoulist_wei) == 8);
		View first = row(a, R.id.daishoulist_wei, 0);
		assertEquals("自提", text(first, R.id.daishou_yuyue_time));
		// being delivered: booked already, no new booking
		View delivering = row(a, R.id.daishoulist_wei, 4);
		assertEquals("2026-11-29 18点-19点", text(delivering, R.id.daishou_yuyue_time));
		assertFalse(delivering.findViewById(R.id.daishou_yuyue).isEnabled());

		first.findViewById(R.id.daishou_yuyue).performClick();
		// Taken from the application's shadow, which records the latest PopupWindow shown.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(pop);
		// Confirms whatever the pickers show when the popup opens, so only the stored format is
		// checked, and then the row must show the same value.
		pop.getContentView().findViewById(R.id.time_queding).performClick();
		waitUntil(() -> !field("201", "OrderTime").isEmpty());
		String booked = field("201", "OrderTime");
		assertTrue(booked, booked.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}点-\\d{2}点"));
		waitUntil(() -> booked.equals(text(row(a, R.id.daishoulist_wei, 0), R.id.daishou_yuyue_time)));
	}

	@Test
	public void ratingASignedParcelThenViewingItReadOnly() throws Exception {
		ActivityController<DaiShouActivity> c = received(true);
		Activity a = c.get();
		show(c, R.id.daishoulist_pager, 2);
		waitUntil(() -> rows(a, R.id.daishoulist_yi) == 3);
		row(a, R.id.daishoulist_yi, 0).findViewById(R.id.yishou_evaluate).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Evaluate.class.getName(), rate.getComponent().getClassName());
		Activity e = Robolectric.buildActivity(Evaluate.class, rate).setup().get();
		waitUntil(() -> "SF20261123213".equals(text(e, R.id.tv_num)));
		assertEquals("顺丰速运", text(e, R.id.tv_exprecom));
		// no stars: nothing is sent
		e.findViewById(R.id.bt_conmmit).performClick();
		settle(300);
		assertEquals("1", field("213", "Leave_statu"));
		((RatingBar) e.findViewById(R.id.room_ratingbar)).setRating(4);
		((EditText) e.findViewById(R.id.et_content)).setText("送货上门，很满意");
		e.findViewById(R.id.bt_conmmit).performClick();
		// Leave_statu goes from 1 to 2 once the rating is stored, and a ratings record keyed by
		// the parcel id holds the stars and Type 2.
		waitUntil(() -> "2".equals(field("213", "Leave_statu")));
		JsonObject rating = backend.db.find("ratings", "Orderid", "213");
		assertEquals("4", rating.get("Star").getAsString());
		assertEquals("2", rating.get("Type").getAsString());

		// Pausing and resuming reloads the signed tab, whose first row then offers the read-only
		// view.
		c.pause().resume();
		waitUntil(() -> "查看评价".equals(text(row(a, R.id.daishoulist_yi, 0), R.id.yishou_evaluate)));
		row(a, R.id.daishoulist_yi, 0).findViewById(R.id.yishou_evaluate).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchEvaluate.class.getName(), view.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(SearchEvaluate.class, view).setup().get();
		RatingBar stars = (RatingBar) s.findViewById(R.id.room_ratingbar);
		waitUntil(() -> stars.getRating() == 4f);
		// isIndicator means the stars cannot be changed by touch.
		assertTrue(stars.isIndicator());
		assertEquals("送货上门，很满意", text(s, R.id.et_content));
		assertEquals("顺丰速运", text(s, R.id.tv_exprecompany));
		assertEquals("SF20261123213", text(s, R.id.tv_num_ecpress));
	}

	@Test
	public void sentTabsWithLabelsAndASentOrdersDetailAndRoute() throws Exception {
		login();
		ActivityController<DaiFaActivity> c = Robolectric.buildActivity(DaiFaActivity.class).setup();
		Activity a = c.get();
		waitUntil(() -> rows(a, R.id.daifalist_wei) == 2);
		assertEquals(Arrays.asList("14.00元", "10.00元"), column(a, R.id.daifalist_wei, R.id.yizhifu_money));
		assertEquals("物业揽收", text(row(a, R.id.daifalist_wei, 1), R.id.yizhifu_status));

		show(c, R.id.daifalist_pager, 1);
		waitUntil(() -> rows(a, R.id.daifalist_ju) == 1);
		assertEquals("快递公司拒收", text(row(a, R.id.daifalist_ju, 0), R.id.yijushou_status));

		show(c, R.id.daifalist_pager, 2);
		waitUntil(() -> rows(a, R.id.daifalist_yi) == 3);
		assertEquals(Arrays.asList("快递公司揽收", "快递公司揽收", "快递公司揽收"), column(a, R.id.daifalist_yi, R.id.yifajian_money));
		// Finds the order by its number rather than by position, since the tab's order is not
		// asserted.
		int i = column(a, R.id.daifalist_yi, R.id.yifajian_expnum).indexOf("SF1234567890");
		ListView l = ptr(a, R.id.daifalist_yi).getRefreshableView();
		// performItemClick takes the adapter position, which is the row index plus one for the
		// header.
		l.performItemClick(row(a, R.id.daifalist_yi, i), i + 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(YiFaDetailActivity.class.getName(), detail.getComponent().getClassName());

		Activity d = Robolectric.buildActivity(YiFaDetailActivity.class, detail).setup().get();
		waitUntil(() -> "郑一".equals(text(d, R.id.activity_detail_shouname)));
		assertEquals("张三", text(d, R.id.activity_detail_faname));
		assertEquals("顺丰速运", text(d, R.id.activity_detail_company));
		assertEquals("12.00", text(d, R.id.activity_detail_money));
		d.findViewById(R.id.activity_yifadetail_checkluyou).performClick();
		Intent route = shadowOf(d).getNextStartedActivity();
		assertEquals(ExpressProgress.class.getName(), route.getComponent().getClassName());
		assertEquals("SF1234567890", route.getStringExtra("id"));
		assertEquals("顺丰速运", route.getStringExtra("name"));
	}

	@Test
	public void problemTabsShowLabelsAndComingBackReloadsTheTabOnShow() throws Exception {
		login();
		ActivityController<WenTiActivity> c = Robolectric.buildActivity(WenTiActivity.class).setup();
		Activity a = c.get();
		waitUntil(() -> rows(a, R.id.wentilist_wei) == 3);
		assertEquals(Arrays.asList("快递拒收", "物业已发", "物业揽收"), column(a, R.id.wentilist_wei, R.id.daifa_status));
		TextView refused = (TextView) row(a, R.id.wentilist_wei, 0).findViewById(R.id.daifa_status);
		assertEquals(a.getResources().getColor(R.color.redF4553C), refused.getCurrentTextColor());

		show(c, R.id.wentilist_pager, 1);
		waitUntil(() -> rows(a, R.id.wentilist_yi) == 3);
		assertEquals(Arrays.asList("物业收取", "用户拒签", "用户签收"), column(a, R.id.wentilist_yi, R.id.daifa_status));
		// a parcel turns out a problem; coming back to the screen reloads the tab on show
		backend.db.find("parcels", "ID", "208").addProperty("problem", "1");
		c.pause().resume();
		// Four rows after the resume: the changed parcel joins the tab's three.
		waitUntil(() -> rows(a, R.id.wentilist_yi) == 4);
	}

	@Test
	public void pullUpStaysOffAfterAReloadThatCameBackEmpty() throws Exception {
		Activity a = received(true).get();
		waitUntil(() -> rows(a, R.id.daishoulist_wei) == 8);
		PullToRefreshListView p = ptr(a, R.id.daishoulist_wei);
		List<JsonObject> waiting = backend.db.where("parcels", "Type", "1");
		// Setting every Type 1 parcel to 2 empties the waiting tab; the same objects are kept so
		// the tab can be filled again later.
		waiting.forEach(x -> x.addProperty("Type", "2"));
		p.pull(Mode.PULL_FROM_START);
		waitUntil(() -> rows(a, R.id.daishoulist_wei) == 0 && !p.isRefreshing());
		// parcels arrive again: a pull up on the empty list must not append page 2 to nothing
		waiting.forEach(x -> x.addProperty("Type", "1"));
		// Page 2 now exists in the backend, yet a pull up on the empty list must leave it empty
		// after 500 ms.
		p.pull(Mode.PULL_FROM_END);
		settle(500);
		assertEquals(0, rows(a, R.id.daishoulist_wei));
		// A pull down then reloads page 1 with eight rows.
		p.pull(Mode.PULL_FROM_START);
		waitUntil(() -> rows(a, R.id.daishoulist_wei) == 8);
	}

	@Test
	public void aReusedSentRowDropsTheLabelOfTheRowBefore() throws Exception {
		login();
		Activity a = Robolectric.buildActivity(DaiFaActivity.class).setup().get();
		waitUntil(() -> rows(a, R.id.daifalist_wei) == 2);
		ListView l = ptr(a, R.id.daifalist_wei).getRefreshableView();
		// Position 2 is the second row, whose label is set; the view is then reused for position
		// 1, whose label must come out empty.
		View v = l.getAdapter().getView(2, null, l);
		assertEquals("物业揽收", text(v, R.id.yizhifu_status));
		v = l.getAdapter().getView(1, v, l);
		assertEquals("YY20261120104", text(v, R.id.yizhifu_danhao));
		assertEquals("", text(v, R.id.yizhifu_status));
	}

	@Test
	public void bookingADeliveryTimeInALaterYearOffersThatMonthsDaysAndNoPastTime() throws Exception {
		Activity a = received(true).get();
		waitUntil(() -> rows(a, R.id.daishoulist_wei) == 8);
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		int y = year + 2;
		// Moves on to the first leap year at least two years ahead, which makes the year before it
		// a common year at least one year ahead, so all of both Februaries lies in the future.
		while (y % 4 != 0 || y % 100 == 0 && y % 400 != 0) {
			y++;
		}
		int leap = y;
		// February of the common year before a leap year: 28 days, minutes from 0; then the leap year: the 29th
		View pop = timePopup(a, 0);
		// The year picker is turned by offset from the current year, so leap - 1 - year selects
		// the common year.
		turnTo(picker(pop, R.id.year_picker), leap - 1 - year);
		// Month index 1 is February; a maximum day index of 27 means 28 days counted from 0.
		turnTo(picker(pop, R.id.month_picker), 1);
		assertEquals(27, picker(pop, R.id.day_picker).getMaxValue());
		// In a future month the minute picker starts at 0 instead of at the current minute.
		assertEquals(0, picker(pop, R.id.minute_picker).getMinValue());
		turnTo(picker(pop, R.id.year_picker), leap - year);
		// Index 28 is the 29th, which exists only once the leap year is selected.
		turnTo(picker(pop, R.id.day_picker), 28);
		pop.findViewById(R.id.time_queding).performClick();
		waitUntil(() -> !field("201", "OrderTime").isEmpty());
		assertTrue(field("201", "OrderTime"), field("201", "OrderTime").startsWith(leap + "-02-29 "));
		// from January of next year back to this year: no day or hour before now
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH").format(new java.util.Date());
		pop = timePopup(a, column(a, R.id.daishoulist_wei, R.id.daishou_id).indexOf("YT20261130202"));
		// Selects January of next year and then goes back to this year, so the day and hour ranges
		// must clamp to now; index 0 of each then gives the earliest allowed time.
		turnTo(picker(pop, R.id.year_picker), 1);
		turnTo(picker(pop, R.id.month_picker), 0);
		turnTo(picker(pop, R.id.year_picker), 0);
		turnTo(picker(pop, R.id.day_picker), 0);
		turnTo(picker(pop, R.id.hour_picker), 0);
		pop.findViewById(R.id.time_queding).performClick();
		waitUntil(() -> !field("202", "OrderTime").isEmpty());
		// Works as text because both values start with zero-padded yyyy-MM-dd HH, and a stored
		// value for the same hour is longer, so it compares greater.
		assertTrue(field("202", "OrderTime"), field("202", "OrderTime").compareTo(now) >= 0);
	}

	/** Opens the delivery-time popup of a row of the waiting tab; returns its content. */
	private static View timePopup(Activity a, int i) {
		row(a, R.id.daishoulist_wei, i).findViewById(R.id.daishou_yuyue).performClick();
		// settle lets the popup be shown and laid out, which turnTo needs because it asserts the
		// picker has a height.
		settle(200);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static net.simonvt.numberpicker.NumberPicker picker(View pop, int id) {
		return (net.simonvt.numberpicker.NumberPicker) pop.findViewById(id);
	}

	/** Drags a picker a pixel at a time to value, or to the end of its range nearest to it. */
	private static void turnTo(android.widget.NumberPicker p, int value) {
		assertTrue(p.getHeight() > 0);
		int to = Math.max(p.getMinValue(), Math.min(p.getMaxValue(), value));
		// Scrolls up a pixel while the value is below the target and down while above; the 20000
		// cap ends the loop for a picker that never reaches it.
		for (int px = 0; px < 20000 && p.getValue() != to; px++) {
			p.scrollBy(0, p.getValue() < to ? -1 : 1);
		}
		// Lets anything the change posted to the looper run before the next picker is turned.
		settle(50);
	}
}
