/*
 * Drives the address book, the address picker and editor, the region wheels, the contact pick, the
 * mailroom list and the staff approval list under Robolectric, then checks the rows the backend
 * stores. Helpers at the end carry the shared steps. tapRow turns a row tap into the intent it
 * started, pickRegion turns the three region wheels, addAddress fills and saves the new-address
 * form, and address reads a row back through DIZHIBO_SELECT for the seeded user. failsOnce
 * installs a counting refusal on one command and runs a screen against it twice, while
 * refuseAccessCode and backend.reset set and clear such answers for the other tests.
 */
package com.welrania.me.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvetec.express.R;
import com.welrania.TestBase;
import com.welrania.module.me.dizhibo.DIZhiBo_xiugai;
import com.welrania.module.me.dizhibo.DiZhiBo_XinJian;
import com.welrania.module.me.dizhibo.DiZhiBo_Xuanze;
import com.welrania.module.me.dizhibo.DiZhiBo_;
import com.welrania.module.me.dizhibo.DiZhiBo_activity;
import com.welrania.module.me.dizhibo.MeMyAddressActivity;
import com.welrania.module.me.fragment.MeShenPi_YG;
import com.welrania.module.me.shoufashi.MeShoufashi;
import com.welrania.module.me.shoufashi.MeShouFSSearch;
import com.welrania.module.me.shoufashi.address.views.WheelView;

import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book, the address picker, my mailrooms and approvals, driven through their screens. */
public class AddressJobsTest extends TestBase {

	/** A contacts provider with one contact, 陈七 13611112222, whose id is 7. */
	public static class FakeContacts extends TestProvider {
		/**
		 * Serves both lookups a contact pick makes. A Uri whose first path segment is contacts
		 * gets the one contact row. Any other Uri is treated as the phone lookup, which returns
		 * the number only when the first selection argument is "7" and an empty cursor otherwise.
		 * Projection, selection and sort are ignored.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPathSegments().get(0).equals("contacts")) {
				MatrixCursor c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
				c.addRow(new Object[]{"7", "陈七"});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
			if (args != null && "7".equals(args[0])) {
				c.addRow(new Object[]{"7", "13611112222"});
			}
			return c;
		}

	}

	@Test
	public void addFindEditMarkUsualAndDelete() throws Exception {
		login();
		ActivityController<DiZhiBo_activity> book = Robolectric.buildActivity(DiZhiBo_activity.class).setup();
		ListView lv = book.get().findViewById(R.id.lv);
		// The seeded book holds two addresses, and waiting on that count is how the test knows the
		// first load has finished.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);

		book.get().findViewById(R.id.dzb_dizhi_add).performClick();
		Intent add = shadowOf(book.get()).getNextStartedActivity();
		assertEquals(DiZhiBo_XinJian.class.getName(), add.getComponent().getClassName());
		// The book is paused and stopped while the forms run, as it would be behind them. Restart
		// and resume afterwards make it load again and show all four.
		book.pause().stop();
		// The same add intent starts both forms, and each addAddress call waits for its form to
		// finish before the next begins.
		addAddress(add, "王五", "13700000003", "中关村1号");
		addAddress(add, "赵六", "13700000004", "望京2号");

		book.restart().resume();
		waitUntil(() -> lv.getAdapter().getCount() == 4);

		// the filter keeps 王五 only, and a tap opens 王五 (not the first row of the full list)
		((TextView) book.get().findViewById(R.id.dizhibo_search_record_num)).setText("王五");
		// Filtering applies at once, without a request, and the tap must read row 0 of the
		// filtered list.
		assertEquals(1, lv.getAdapter().getCount());
		Intent edit = tapRow(book.get(), lv, 0);
		assertEquals(DIZhiBo_xiugai.class.getName(), edit.getComponent().getClassName());
		assertEquals("王五", edit.getStringExtra("name"));
		// statusZhi carries the row's stored status. "2" is what an address not marked usual
		// holds, as the checks after the save show.
		assertEquals("2", edit.getStringExtra("statusZhi"));

		DIZhiBo_xiugai editor = Robolectric.buildActivity(DIZhiBo_xiugai.class, edit).setup().get();
		TextView region = editor.findViewById(R.id.dizhibo_provincee);
		assertEquals("北京-北京市-海淀区", region.getText().toString());
		// Wheel indices 2, 1 and 1 select 广东, 深圳市 and 南山区, and the field shows them joined with
		// hyphens. The stored address keeps them in separate province, city and area fields.
		pickRegion(region, 2, 1, 1);
		assertEquals("广东-深圳市-南山区", region.getText().toString());

		// Registers FakeContacts under the contacts authority, so the editor's queries after the
		// pick reach it.
		Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
		editor.findViewById(R.id.dizhibo_lianxirenn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked data is the contact Uri ending in id 7. FakeContacts answers it with both the
		// name and the number, which must then fill the form.
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
		assertEquals("陈七", ((TextView) editor.findViewById(R.id.dizhibo_xingmingg)).getText().toString());
		assertEquals("13611112222", ((TextView) editor.findViewById(R.id.dizhibo_phonee)).getText().toString());

		// me_dizhibo_check marks this address as usual. After the save it is stored with status
		// "1", while the seeded first address is stored with "2".
		editor.findViewById(R.id.me_dizhibo_check).performClick();
		// title_messagetitle_message is the save action on both the editor and the new-address
		// form. The screen finishing shows that the answer arrived.
		editor.findViewById(R.id.title_messagetitle_message).performClick();
		waitUntil(editor::isFinishing);

		JsonObject edited = address("陈七");
		assertNotNull(edited);
		assertEquals("13611112222", edited.get("phone").getAsString());
		assertEquals("广东", edited.get("province").getAsString());
		assertEquals("深圳市", edited.get("city").getAsString());
		assertEquals("南山区", edited.get("area").getAsString());
		assertEquals("1", edited.get("status").getAsString());
		assertEquals("2", address("张三").get("status").getAsString());

		// delete 赵六 from its editor
		((TextView) book.get().findViewById(R.id.dizhibo_search_record_num)).setText("赵六");
		Intent other = tapRow(book.get(), lv, 0);
		assertEquals("赵六", other.getStringExtra("name"));
		DIZhiBo_xiugai deleter = Robolectric.buildActivity(DIZhiBo_xiugai.class, other).setup().get();
		// In the editor, the button with id me_dizhibo_save starts the delete, which waits for the
		// 是 button of a confirmation dialog.
		deleter.findViewById(R.id.me_dizhibo_save).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
		// Deleting one address must leave the edited one in the backend.
		waitUntil(() -> address("赵六") == null);
		assertNotNull(address("陈七"));
	}

	@Test
	public void pickerHandsBackTheTappedAddress() throws Exception {
		login();
		// The picker opens with flag "1". In this mode a row tap hands the address back instead of
		// opening the editor.
		ActivityController<DiZhiBo_Xuanze> c = Robolectric.buildActivity(DiZhiBo_Xuanze.class,
				new Intent().putExtra("flag", "1")).setup();
		ListView lv = c.get().findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);

		// edit mode opens the editor; done goes back to picking
		c.get().findViewById(R.id.title_messagetitle_bianji).performClick();
		Intent edit = tapRow(c.get(), lv, 0);
		assertEquals(DIZhiBo_xiugai.class.getName(), edit.getComponent().getClassName());
		// statusZhi "1" marks row 0 as the usual address in the seeded data.
		assertEquals("1", edit.getStringExtra("statusZhi"));
		c.get().findViewById(R.id.title_messagetitle_wancheng).performClick();

		// After done, tapping row 1 sets the result and finishes. The address extra joins
		// province, city and district without separators, while the detail address and addid come
		// as separate extras.
		tapRow(c.get(), lv, 1);
		assertTrue(c.get().isFinishing());
		Intent result = shadowOf(c.get()).getResultIntent();
		assertEquals("李四", result.getStringExtra("name"));
		assertEquals("13900000002", result.getStringExtra("phone"));
		assertEquals("上海上海市徐汇区", result.getStringExtra("address"));
		assertEquals("漕溪北路88号", result.getStringExtra("detailAddress"));
		assertEquals("2", result.getStringExtra("addid"));
	}

	@Test
	public void addAndDeleteAMailroom() throws Exception {
		login();
		ActivityController<MeShoufashi> c = Robolectric.buildActivity(MeShoufashi.class).setup();
		MeShoufashi rooms = c.get();
		ListView lv = rooms.findViewById(R.id.search_record_listt);
		// The add area is the view with id RelativeLayout. It shows with two mailrooms, hides once
		// a third is added and shows again after a delete.
		View addArea = rooms.findViewById(R.id.RelativeLayout);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, addArea.getVisibility());

		rooms.findViewById(R.id.shoufashi_add).performClick();
		Intent search = shadowOf(rooms).getNextStartedActivity();
		assertEquals(MeShouFSSearch.class.getName(), search.getComponent().getClassName());
		assertEquals("addsfs", search.getStringExtra("addsfs"));
		// Pausing the list here is what makes the resume at the end reload it with the new
		// mailroom.
		c.pause();
		MeShouFSSearch searcher = Robolectric.buildActivity(MeShouFSSearch.class, search).setup().get();
		((TextView) searcher.findViewById(R.id.sfs_search_name)).setText("望京");
		searcher.findViewById(R.id.sfs_search_btn).performClick();
		ListView found = searcher.findViewById(R.id.sfs_search_list);
		waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		// Tapping the single search hit adds it to the account and finishes the search screen.
		tapRow(searcher, found, 0);
		waitUntil(searcher::isFinishing);

		c.resume();
		waitUntil(() -> lv.getAdapter().getCount() == 3 && addArea.getVisibility() == View.GONE);

		// The delete text sits in row 2, the added mailroom, and needs a 是 confirmation. After
		// that, the backend's list for Aid "1" must no longer mention it.
		clickText(lv.getAdapter().getView(2, null, lv), "删除");
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
		waitUntil(() -> lv.getAdapter().getCount() == 2 && addArea.getVisibility() == View.VISIBLE);
		assertFalse(call("SHOUFASHI", "Aid", "1").toString().contains("望京"));
	}

	@Test
	public void approvalsOpenWithTheirRows() throws Exception {
		login();
		MeShenPi_YG approvals = Robolectric.buildActivity(MeShenPi_YG.class).setup().get();
		ListView lv = approvals.findViewById(R.id.lv);
		// The approval list has its ten rows as soon as setup() returns. Row 0 shows its name and
		// pending status from the first entry.
		assertEquals(10, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("小灰灰", ((TextView) row.findViewById(R.id.me_shenpi_name)).getText().toString());
		assertEquals("待审批", ((TextView) row.findViewById(R.id.me_shenpi_status)).getText().toString());
	}

	@Test
	public void bookRowTapReadsTheListShown() throws Exception {
		login();
		DiZhiBo_activity book = Robolectric.buildActivity(DiZhiBo_activity.class).setup().get();
		ListView lv = book.findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		TextView search = book.findViewById(R.id.dizhibo_search_record_num);
		// A click on the search field alone does not filter: the list keeps both rows, and a tap
		// on row 1 reads the second.
		search.performClick();
		assertEquals("李四", tapRow(book, lv, 1).getStringExtra("name"));
		// filter to 李四, then 取消 shows the full list again: row 0 is 张三
		search.setText("李");
		assertEquals(1, lv.getAdapter().getCount());
		// sousuo_button clears the filter. A tap on row 0 must then read the full list, not the
		// filtered one.
		book.findViewById(R.id.sousuo_button).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("张三", tapRow(book, lv, 0).getStringExtra("name"));
	}

	@Test
	public void refusedCodeIsRenewedOnceAndNoAnswerIsAnErrorOnEachAddressScreen() throws Exception {
		// These extras copy the seeded first address the way the book hands a row to the editor,
		// so the edit and delete screens work with a real addid.
		Intent row = new Intent().putExtra("addid", "1").putExtra("name", "张三").putExtra("phone", "13800000001")
				.putExtra("sheng", "北京").putExtra("shi", "北京市").putExtra("qu", "东城区")
				.putExtra("detailAddress", "阳光花园1号楼101").putExtra("statusZhi", "1");
		// create() alone is enough for the book and the picker to send their request. The editor
		// must be set up and its save or delete clicked before it sends one.
		failsOnce("DIZHIBO_SELECT", R.string.error, () -> Robolectric.buildActivity(DiZhiBo_activity.class).create());
		failsOnce("DIZHIBO_SELECT", R.string.error, () -> Robolectric.buildActivity(DiZhiBo_Xuanze.class,
				new Intent().putExtra("flag", "1")).create());
		failsOnce("DIZHIBO_Edit", R.string.error, () -> Robolectric.buildActivity(DIZhiBo_xiugai.class, row).setup()
				.get().findViewById(R.id.title_messagetitle_message).performClick());
		failsOnce("DIZHIBO_Deladdress", R.string.error, () -> {
			Robolectric.buildActivity(DIZhiBo_xiugai.class, row).setup().get().findViewById(R.id.me_dizhibo_save).performClick();
			clickInLatestDialog("是");
		});
		// None of the refused or unanswered deletions removed the seeded address.
		assertNotNull(address("张三"));
	}

	@Test
	public void pickerMarksTheUsualAddressInARecycledRow() throws Exception {
		login();
		DiZhiBo_Xuanze picker = Robolectric.buildActivity(DiZhiBo_Xuanze.class, new Intent().putExtra("flag", "1")).setup().get();
		ListView lv = picker.findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Row 1 is built fresh and shows no usual mark. Handing that same view back for row 0 must
		// make the mark visible with 常用, so the mark has to be set both ways when a view is
		// reused.
		View row = lv.getAdapter().getView(1, null, lv);
		TextView mark = row.findViewById(R.id.dzb_changyong);
		assertEquals(View.GONE, mark.getVisibility());
		lv.getAdapter().getView(0, row, lv);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("常用", mark.getText().toString());
	}

	@Test
	public void addressTabsHoldOneBookThatShowsEachRowOnce() throws Exception {
		login();
		ActivityController<MeMyAddressActivity> c = Robolectric.buildActivity(MeMyAddressActivity.class).setup();
		// After recreate, the container must hold one child, not a restored tab plus a new one.
		// Its list shows nine rows once loaded.
		c.recreate();
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.daishou_fragment)).getChildCount());
		ListView shown = ((PullToRefreshListView) c.get().findViewById(R.id.dizhibo_list)).getRefreshableView();
		waitUntil(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 9);

		// "showall" keeps the rows; a pull up adds page two once, and a return shows page one again
		ActivityController<FragmentActivity> host = hostBook(true);
		PullToRefreshListView list = host.get().findViewById(R.id.dizhibo_list);
		ListView lv = list.getRefreshableView();
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 9);
		// A pull from the end appends page two. Pause and resume then reload page one, so the
		// count goes back to nine.
		list.pull(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil(() -> lv.getAdapter().getCount() > 9);
		host.pause().resume();
		settle(1000);
		assertEquals(9, lv.getAdapter().getCount());

		// From here DISPATCH is refused. A fresh host with showall false must end in the
		// network-error toast after exactly two sends.
		AtomicInteger sent = refuseAccessCode("DISPATCH");
		String error = host.get().getString(R.string.neterror);
		ShadowToast.reset();
		hostBook(false);
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		settle(500);
		assertEquals(2, sent.get());
	}

	/**
	 * Makes the command answer a refused code, then nothing: each time, start must end in the toast,
	 * the refused request sent twice (before and after one renewal).
	 */
	private static void failsOnce(String command, int toast, Runnable start) throws Exception {
		// The toast text is resolved from the app's resources once, before the loop.
		String text = RuntimeEnvironment.getApplication().getString(toast);
		AtomicInteger sent = new AtomicInteger();
		// The handler counts every request. The first two get a refusal with code "-1", and every
		// later one gets null instead of an answer.
		backend.command(command, r -> {
			sent.incrementAndGet();
			return sent.get() > 2 ? null : BackendServer.fail("-1", "access code unknown");
		});
		// Pass 0 sends the request and its retry after renewal, which use up both refusals, so the
		// count is 2. Pass 1 logs in again and its first request gets null, so the count is 3. The
		// assertion writes this as 2 + i.
		for (int i = 0; i < 2; i++) {
			login();
			// The reset makes the wait match only this pass's toast.
			ShadowToast.reset();
			start.run();
			waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
			settle(500);
			assertEquals(2 + i, sent.get());
		}
		// Puts the normal answers back, so the next failsOnce call or test does not meet this
		// handler.
		backend.reset();
	}

	/** The address-book tab alone in a screen, as the tabs create it. */
	private static ActivityController<FragmentActivity> hostBook(boolean showAll) {
		// A plain FragmentActivity hosts the tab. commitNow attaches the fragment synchronously,
		// so its views exist when the controller is returned.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		DiZhiBo_ book = new DiZhiBo_();
		Bundle args = new Bundle();
		// The "showall" argument is the only thing that differs between the two calls.
		args.putBoolean("showall", showAll);
		book.setArguments(args);
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, book).commitNow();
		return host;
	}

	/** Fills the new-address form (region from the wheels) and saves it. */
	private void addAddress(Intent start, String name, String phone, String detail) {
		// Each form is built from the given intent, and the region wheels are set to 0, 0 and 3.
		// The wait on isFinishing holds until the save is answered.
		DiZhiBo_XinJian form = Robolectric.buildActivity(DiZhiBo_XinJian.class, start).setup().get();
		((TextView) form.findViewById(R.id.dizhibo_xingmingg)).setText(name);
		((TextView) form.findViewById(R.id.dizhibo_phonee)).setText(phone);
		((TextView) form.findViewById(R.id.dizhibo_detialaddresss)).setText(detail);
		pickRegion(form.findViewById(R.id.dizhibo_provincee), 0, 0, 3);
		form.findViewById(R.id.title_messagetitle_message).performClick();
		waitUntil(form::isFinishing);
	}

	/** Opens the region dialog from its field, turns the three wheels and confirms. */
	private static void pickRegion(View field, int province, int city, int area) {
		// Clicking the field opens the region dialog, which is then taken as the latest dialog.
		// The wheels are set in code, and OK must close the dialog.
		field.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wv_address_province)).setCurrentItem(province);
		((WheelView) dialog.findViewById(R.id.wv_address_city)).setCurrentItem(city);
		((WheelView) dialog.findViewById(R.id.wv_address_area)).setCurrentItem(area);
		dialog.findViewById(R.id.btn_address_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Taps a list row as a finger would; returns the activity it started, if any. */
	private static Intent tapRow(Activity activity, ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		// performItemClick with the adapter's own id matches a real tap. getNextStartedActivity
		// also removes the intent and returns null when nothing was started, so each call sees
		// only what this tap started.
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The seeded user's address with this name, as the backend holds it. */
	private static JsonObject address(String name) {
		try {
			// Reads the whole address list for Aid "1" and returns the first row whose name
			// matches exactly, or null when none does.
			for (JsonElement e : call("DIZHIBO_SELECT", "Aid", "1").getAsJsonArray("Row")) {
				if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
					return e.getAsJsonObject();
				}
			}
			return null;
		} catch (Exception e) {
			// Checked exceptions are wrapped in an AssertionError, so address can be called from
			// waitUntil lambdas and from assertions.
			throw new AssertionError(e);
		}
	}
}
