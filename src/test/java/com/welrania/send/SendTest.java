/*
 * Walks the booking of a send and every later state of its order through the real screens, with
 * the test backend's database holding addresses and orders. Helpers seed two address rows and
 * place an order directly through the backend, so that each test can start at the stage it checks.
 * Others open a screen and poll until asynchronous data shows: the pending list until the order
 * number appears, the details screen until it shows the order number, and the pay dialog until its
 * price appears. Payment goes through a client activity that is only created, and its result is
 * fed back to the details screen. Tests that inject empty or refused backend answers then check
 * the toasts shown and that no further screen or request follows.
 */
package com.welrania.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvetec.express.R;
import com.pelvetec.express.wxapi.WXPayEntryActivity;
import com.welrania.TestBase;
import com.welrania.module.main.DaiZFActivity;
import com.welrania.module.main.HomeActivity;
import com.welrania.module.main.fragment.shoujianfragment.Evaluate;
import com.welrania.module.main.yuyuefa.SelectExpressCompanyActivity;
import com.welrania.module.main.yuyuefa.SelectShouFaActivity;
import com.welrania.module.main.yuyuefa.SenderDetailsActivity;
import com.welrania.module.main.yuyuefa.TermsActivity;
import com.welrania.module.main.yuyuefa.YuFaJianActivity;
import com.welrania.module.main.yuyuefa.image.DisPlayPicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/** Booking a send, and the pending payments: waiting, cancelled, to pay, paid. */
public class SendTest extends TestBase {

	/** Two address-book rows of the seeded user, as the picker hands them back. */
	private static void addAddresses() {
		// Both rows are added straight into the backend's address list, so every test that books
		// or places an order must call this first.
		backend.db.list("addresses").add(address("send-a1", "张三", "13800000001", "北京市", "东城区", "阳光花园1号楼101"));
		backend.db.list("addresses").add(address("send-a2", "李雷", "13900000021", "上海市", "浦东新区", "世纪大道100号"));
	}

	private static JsonObject address(String id, String name, String phone, String province, String area, String street) {
		JsonObject a = new JsonObject();
		a.addProperty("ID", id);
		// "Aid" ties each row to account "1", the same value placeOrder sends as the account.
		a.addProperty("Aid", "1");
		a.addProperty("name", name);
		a.addProperty("phone", phone);
		a.addProperty("province", province);
		// City is left empty, so the picker's region text below is just province plus area.
		a.addProperty("city", "");
		a.addProperty("area", area);
		a.addProperty("address", street);
		return a;
	}

	/** An order placed for the seeded user as the company screen places it; returns its id. */
	private static String placeOrder() throws Exception {
		addAddresses();
		// FaddId is the sender row and SaddId the receiver row; the order id comes back in the
		// answer's ID field.
		return call("PUTORDER", "Aid", "1", "Vid", "1", "FaddId", "send-a1", "SaddId", "send-a2", "content", "", "ExpId", "1")
				.get("ID").getAsString();
	}

	private static String orderNum(String id) {
		return backend.db.find("orders", "ID", id).get("OrderNum").getAsString();
	}

	private static String state(String id) {
		return backend.db.find("orders", "ID", id).get("State").getAsString();
	}

	/**
	 * These extras mirror what the address picker returns, with the region and the street in
	 * separate fields.
	 */
	private static Intent picked(String id, String name, String phone, String region, String street) {
		return new Intent().putExtra("addid", id).putExtra("name", name).putExtra("phone", phone)
				.putExtra("address", region).putExtra("detailAddress", street);
	}

	/** The pending-payments screen on the given tab, once the row with that order number shows. */
	private static DaiZFActivity pendingTab(int tab, String orderNum) {
		DaiZFActivity pending = Robolectric.buildActivity(DaiZFActivity.class).setup().get();
		ViewPager pager = (ViewPager) pending.findViewById(R.id.daizhifulist_pager);
		// Tab 0 is shown at start; the tests use 1 for a confirmed order and 2 for a cancelled
		// one, waiting briefly before switching tabs.
		if (tab != 0) {
			settle(300);
			pager.setCurrentItem(tab);
		}
		View decor = pending.getWindow().getDecorView();
		// The wait scans every view in the window, so it succeeds on whichever page shows that
		// order number.
		waitUntil(() -> findText(decor, orderNum) != null);
		return pending;
	}

	private static SenderDetailsActivity details(String type, String id) {
		// The tests pass type "2" for an order still waiting and "1" for one that is ready to pay,
		// always with courier "1".
		return details(new Intent().putExtra("type", type).putExtra("expId", "1").putExtra("order_id", id));
	}

	private static SenderDetailsActivity details(Intent intent) {
		String id = intent.getStringExtra("order_id");
		SenderDetailsActivity sda = Robolectric.buildActivity(SenderDetailsActivity.class, intent).setup().get();
		TextView number = (TextView) sda.findViewById(R.id.tv_yuyuenumber);
		// The backend's order number showing in this field marks the end of the screen's detail
		// load.
		waitUntil(() -> orderNum(id).equals(number.getText().toString()));
		return sda;
	}

	/** Opens the pay dialog, enters the weight and waits for its price. */
	private static Dialog priceFor(SenderDetailsActivity sda, String weight, String price) {
		sda.findViewById(R.id.btn_topay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText zhong = (EditText) dialog.findViewById(R.id.edit_zhong);
		zhong.setText(weight);
		// setText alone does not request a price; the screen asks for one when the weight field
		// loses focus, so that callback is called by hand.
		zhong.getOnFocusChangeListener().onFocusChange(zhong, false);
		EditText money = (EditText) dialog.findViewById(R.id.editmoney);
		// Prices show with two decimals, e.g. "12.00" for 1 kg.
		waitUntil(() -> price.equals(money.getText().toString()));
		return dialog;
	}

	/** Chooses a courier row and returns the picture that its price link's screen loads. */
	private static String priceList(SelectExpressCompanyActivity couriers, ListView list, int row) {
		// The row's view is passed so the list's click listener gets a real child; this needs the
		// row already laid out, which the callers wait for.
		list.performItemClick(list.getChildAt(row), row, 0);
		list.getChildAt(row).findViewById(R.id.tv_pricetable).performClick();
		DisPlayPicActivity prices = Robolectric.buildActivity(DisPlayPicActivity.class, shadowOf(couriers).getNextStartedActivity()).setup().get();
		// The picture path is filled in after the screen starts, so it is polled through the
		// private field and then read once more.
		waitUntil(() -> ReflectionHelpers.getField(prices, "pathImage") != null);
		return ReflectionHelpers.getField(prices, "pathImage");
	}

	/** Pays by Alipay in the dialog and hands the payment client's answer back to the screen. */
	private static void payThroughClient(SenderDetailsActivity sda, Dialog dialog) {
		// Clearing earlier intents makes the peek below see only the payment request caused by
		// this click.
		shadowOf(sda).clearNextStartedActivities();
		dialog.findViewById(R.id.tv_zhifu).performClick();
		waitUntil(() -> shadowOf(sda).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult pay = shadowOf(sda).getNextStartedActivityForResult();
		// Cleared again so that what a test reads next comes only from the handling of the payment
		// answer.
		shadowOf(sda).clearNextStartedActivities();
		assertEquals(WXPayEntryActivity.class.getName(), pay.intent.getComponent().getClassName());
		// Only create() runs, and the client's result code and result intent are read straight
		// from its shadow.
		Activity client = Robolectric.buildActivity(WXPayEntryActivity.class, pay.intent).create().get();
		shadowOf(sda).receiveResult(pay.intent, shadowOf(client).getResultCode(), shadowOf(client).getResultIntent());
	}

	@Test
	public void userBooksASendAndSeesItWaiting() throws Exception {
		login();
		addAddresses();
		SelectShouFaActivity rooms = Robolectric.buildActivity(SelectShouFaActivity.class).setup().get();
		ListView roomList = (ListView) rooms.findViewById(R.id.selectshoufa);
		// The seeded account offers two rows here; picking row 0 passes on the value "1" as SFSId.
		waitUntil(() -> roomList.getChildCount() == 2);
		roomList.performItemClick(roomList.getChildAt(0), 0, 0);
		rooms.findViewById(R.id.tv_next).performClick();
		Intent toAddresses = shadowOf(rooms).getNextStartedActivity();
		assertEquals("1", toAddresses.getStringExtra("SFSId"));

		YuFaJianActivity addresses = Robolectric.buildActivity(YuFaJianActivity.class, toAddresses).setup().get();
		View next = addresses.findViewById(R.id.tv_next);
		addresses.findViewById(R.id.img_addjijian).performClick();
		shadowOf(addresses).receiveResult(shadowOf(addresses).getNextStartedActivityForResult().intent, 0,
				picked("send-a1", "张三", "13800000001", "北京市东城区", "阳光花园1号楼101"));
		// With only the sender picked, the next button does not yet show as ready.
		assertFalse(next.isSelected());
		addresses.findViewById(R.id.img_addshoujian).performClick();
		shadowOf(addresses).receiveResult(shadowOf(addresses).getNextStartedActivityForResult().intent, 0,
				picked("send-a2", "李雷", "13900000021", "上海市浦东新区", "世纪大道100号"));
		assertTrue("next shows ready once both addresses are picked", next.isSelected());
		// This goods-type choice is stored as the order's remark, which is checked below.
		addresses.findViewById(R.id.btn_file).performClick();
		next.performClick();
		Intent toCouriers = shadowOf(addresses).getNextStartedActivity();

		SelectExpressCompanyActivity couriers = Robolectric.buildActivity(SelectExpressCompanyActivity.class, toCouriers).setup().get();
		ListView courierList = (ListView) couriers.findViewById(R.id.selectcompany);
		waitUntil(() -> courierList.getChildCount() > 1);
		// each courier's price link shows that courier's own price list
		assertNotEquals(priceList(couriers, courierList, 1), priceList(couriers, courierList, 0));
		// the terms open over this screen, and their back arrow comes back to it
		shadowOf(couriers).clearNextStartedActivities();
		couriers.findViewById(R.id.tv_tiaokuandetail).performClick();
		// Opening the terms leaves the courier screen open beneath them.
		assertFalse(couriers.isFinishing());
		Intent toTerms = shadowOf(couriers).getNextStartedActivity();
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, toTerms).setup().get();
		assertTrue(((TextView) terms.findViewById(R.id.text)).getText().toString().contains("禁止寄递"));
		terms.findViewById(R.id.title_back).performClick();
		assertTrue(terms.isFinishing());
		// The back arrow only finishes the terms screen and starts nothing, so the courier screen
		// shows again.
		assertNull(shadowOf(terms).getNextStartedActivity());

		couriers.findViewById(R.id.cb_tiaokuan).performClick();
		couriers.findViewById(R.id.btn_ensureorder).performClick();
		// Placing the order asks for confirmation first; only after it does the details screen
		// start with the new order id.
		clickInLatestDialog("确定");
		Intent toDetails = shadowOf(couriers).getNextStartedActivity();
		String id = toDetails.getStringExtra("order_id");
		JsonObject order = backend.db.find("orders", "ID", id);
		// A newly placed order starts in state "waiting", and the receiver's name is taken from
		// the second address row.
		assertEquals("waiting", order.get("State").getAsString());
		assertEquals("1", order.get("Vid").getAsString());
		assertEquals("1", order.get("ExpId").getAsString());
		assertEquals("李雷", order.get("Rname").getAsString());
		assertEquals("文件", order.get("remark").getAsString());

		SenderDetailsActivity sda = Robolectric.buildActivity(SenderDetailsActivity.class, toDetails).setup().get();
		TextView status = (TextView) sda.findViewById(R.id.tv_orderstatus);
		// The Chinese status text is the screen's label for the waiting state.
		waitUntil(() -> "等待揽收".equals(status.getText().toString()));
		assertEquals("李雷", ((TextView) sda.findViewById(R.id.tv_shouname)).getText().toString());
		assertEquals("顺丰速运", ((TextView) sda.findViewById(R.id.tv_expre)).getText().toString());

		pendingTab(0, orderNum(id));
	}

	@Test
	public void cancellingMovesTheOrderToCancelled() throws Exception {
		login();
		String id = placeOrder();
		SenderDetailsActivity sda = details("2", id);
		sda.findViewById(R.id.btn_orderdetail).performClick();
		clickInLatestDialog("确定");
		waitUntil(() -> "已取消订单！".equals(ShadowToast.getTextOfLatestToast()));
		// After a cancel the screen sends the user back to the home screen, and the order is
		// stored as "cancelled".
		assertEquals(HomeActivity.class.getName(), shadowOf(sda).getNextStartedActivity().getComponent().getClassName());
		assertEquals("cancelled", state(id));
		pendingTab(2, orderNum(id));
	}

	@Test
	public void confirmedOrderIsPricedByWeightAndPaidThenRated() throws Exception {
		login();
		String id = placeOrder();
		// The backend answers code "1" on success; confirming is what moves the order onto the
		// to-pay tab.
		assertEquals("1", call("CONFIRM", "ID", id).get("code").getAsString());
		DaiZFActivity pending = pendingTab(1, orderNum(id));
		PullToRefreshListView toPay = (PullToRefreshListView) pending.findViewById(R.id.daishoulist_dai);
		// Position 1 is the first order, because the pull-to-refresh list's header view takes
		// position 0.
		toPay.getRefreshableView().performItemClick(null, 1, 0);
		Intent toDetails = shadowOf(pending).getNextStartedActivity();
		assertEquals("1", toDetails.getStringExtra("type"));
		assertEquals(id, toDetails.getStringExtra("order_id"));

		SenderDetailsActivity sda = details(toDetails);
		// 2.5 kg by the first courier: 12 for the first kg, 2 for each of the 2 further kg
		Dialog dialog = priceFor(sda, "2.5", "16.00");
		// The flag is static, so it is reset in finally; otherwise later tests would lose the
		// client's default unpaid answer.
		WXPayEntryActivity.answerPaid(true);
		try {
			payThroughClient(sda, dialog);
		} finally {
			WXPayEntryActivity.answerPaid(false);
		}
		// The rating screen starts only after the backend has taken the paid notice, so the test
		// waits for it.
		waitUntil(() -> shadowOf(sda).peekNextStartedActivity() != null);
		Intent rate = shadowOf(sda).getNextStartedActivity();
		assertEquals(Evaluate.class.getName(), rate.getComponent().getClassName());
		assertEquals(id, rate.getStringExtra("Orderid"));
		assertEquals("paid", state(id));
		// The stored price is the dialog's amount exactly as shown.
		assertEquals("16.00", backend.db.find("orders", "ID", id).get("price").getAsString());
	}

	@Test
	public void paymentClientsDefaultAnswerLeavesTheOrderUnpaid() throws Exception {
		login();
		String id = placeOrder();
		call("CONFIRM", "ID", id);
		SenderDetailsActivity sda = details("1", id);
		// One kilogram costs only the first-kilogram rate, 12.00.
		payThroughClient(sda, priceFor(sda, "1", "12.00"));
		// With the default answer the client reports a cancel, and the order stays in "topay" with
		// no screen started.
		waitUntil(() -> "User canceled".equals(ShadowToast.getTextOfLatestToast()));
		settle(300);
		assertNull(shadowOf(sda).getNextStartedActivity());
		assertEquals("topay", state(id));
	}

	@Test
	public void refusedPriceCodeIsRenewedOnceThenThePriceFails() throws Exception {
		login();
		String id = placeOrder();
		call("CONFIRM", "ID", id);
		SenderDetailsActivity sda = details("1", id);
		// The counter records every price request sent while the access code is refused.
		AtomicInteger sent = refuseAccessCode("PRICE");
		sda.findViewById(R.id.btn_topay).performClick();
		EditText zhong = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_zhong);
		zhong.setText("1");
		zhong.getOnFocusChangeListener().onFocusChange(zhong, false);
		// Changing the weight triggers the price request, and the refused code ends in the
		// network-error toast.
		waitUntil(() -> sda.getString(R.string.neterror).equals(ShadowToast.getTextOfLatestToast()));
		settle(500);
		// Two requests means the refused one and one resend after renewing the code, with no
		// further retry during the pause.
		assertEquals(2, sent.get());
	}

	@Test
	public void termsTickedBeforeAnyCourierPlaceNoOrder() throws Exception {
		login();
		addAddresses();
		AtomicInteger sent = new AtomicInteger();
		// Every order request is counted and would be refused; the test expects none to be sent.
		backend.command("PUTORDER", r -> { sent.incrementAndGet(); return BackendServer.fail("0", "订单信息不完整"); });
		// The screen is built directly with its own extra keys, skipping the address screens.
		Intent intent = new Intent().putExtra("shouFSID", "1").putExtra("FaJianId", "send-a1").putExtra("ShouJianId", "send-a2");
		SelectExpressCompanyActivity couriers = Robolectric.buildActivity(SelectExpressCompanyActivity.class, intent).setup().get();
		ListView courierList = (ListView) couriers.findViewById(R.id.selectcompany);
		waitUntil(() -> courierList.getChildCount() > 1);
		// The terms are ticked without choosing any courier row, so the button must not place an
		// order.
		couriers.findViewById(R.id.cb_tiaokuan).performClick();
		couriers.findViewById(R.id.btn_ensureorder).performClick();
		settle(500);
		assertEquals(0, sent.get());
	}

	@Test
	public void anEmptyChargeAnswerStartsNoPayment() throws Exception {
		login();
		String id = placeOrder();
		call("CONFIRM", "ID", id);
		SenderDetailsActivity sda = details("1", id);
		Dialog dialog = priceFor(sda, "1", "12.00");
		// The charge command now answers with nothing, and the wait below gives enough time to
		// prove no payment client starts.
		backend.command("PAYCHARGE", r -> null);
		dialog.findViewById(R.id.tv_zhifu).performClick();
		settle(800);
		assertNull(shadowOf(sda).peekNextStartedActivityForResult());
	}

	@Test
	public void anEmptyAnswerToThePaidNoticeShowsTheFailure() throws Exception {
		login();
		String id = placeOrder();
		call("CONFIRM", "ID", id);
		SenderDetailsActivity sda = details("1", id);
		Dialog dialog = priceFor(sda, "1", "12.00");
		// The client reports paid, but the backend's empty answer to the paid notice leads to the
		// failure toast and no rating screen.
		backend.command("PayResponse", r -> null);
		WXPayEntryActivity.answerPaid(true);
		try {
			payThroughClient(sda, dialog);
		} finally {
			WXPayEntryActivity.answerPaid(false);
		}
		waitUntil(() -> "支付失败！！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(sda).peekNextStartedActivity());
	}

	@Test
	public void amountIsCheckedForItsDotAndSentInWholeCents() throws Exception {
		login();
		String id = placeOrder();
		// The order is confirmed with Isupprice set to "1", and the test then edits the amount
		// itself.
		call("CONFIRM", "ID", id, "Isupprice", "1");
		SenderDetailsActivity sda = details("1", id);
		Dialog dialog = priceFor(sda, "1", "12.00");
		EditText money = (EditText) dialog.findViewById(R.id.editmoney);
		// A comma in place of the decimal dot is rejected with a toast, and no payment starts.
		money.setText("1,5");
		dialog.findViewById(R.id.tv_zhifu).performClick();
		waitUntil(() -> "金额输入格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		settle(200);
		assertNull(shadowOf(sda).peekNextStartedActivityForResult());

		// 2.10 is sent in cents: 2.10 x 100 = 210, which the charge extra must carry as its
		// amount.
		money.setText("2.10");
		dialog.findViewById(R.id.tv_zhifu).performClick();
		waitUntil(() -> shadowOf(sda).peekNextStartedActivityForResult() != null);
		String charge = shadowOf(sda).getNextStartedActivityForResult().intent
				.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		assertTrue(charge, charge.contains("\"amount\":210"));
	}
}
