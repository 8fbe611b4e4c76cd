/*
 * Drives the profile, phone-binding, about, version-notes, feedback, mailroom and approval screens
 * under Robolectric, and checks both what they show and what the backend then holds. Each test
 * logs in, builds its activity with setup() and clicks its views. Every intent started for a
 * result is passed to the next activity by hand, and that activity's result code and intent come
 * back through receiveResult. Asynchronous answers are awaited with waitUntil polls, and settle
 * pauses leave room for late requests before counters are read. Private fields such as
 * loadingView, isHeadChange and mLocalYanZhengMa are read by reflection by name, so renaming them
 * in the activities breaks these tests.
 */
package com.welrania.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrania.TestBase;
import com.welrania.common.UserManager;
import com.welrania.module.main.data.AccountData;
import com.welrania.module.me.ADDBindPhoneActivity;
import com.welrania.module.me.AboutUs;
import com.welrania.module.me.BanBenActivity;
import com.welrania.module.me.BindPhoneActivity;
import com.welrania.module.me.FeedbackActivity;
import com.welrania.module.me.MeActivity;
import com.welrania.module.me.NickNameActivity;
import com.welrania.module.me.RepairChooseRoom;
import com.welrania.module.me.fragment.MeShenPi_managerActivity;
import com.welrania.module.me.shenpi.MeShenPi_YGActivity;
import com.welrania.module.me.shoufashi.MeShoufashi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import backend.BackendServer;

public class MeTest extends TestBase {

	/**
	 * Starts the profile screen the way the me tab does, with an AccountData under the extra key
	 * "data". The nickname test expects this name in its field. Sex "1" differs from the "0" that
	 * picking row 1 stores, so the saved change can be seen.
	 */
	private MeActivity openProfile() {
		AccountData account = new AccountData();
		account.name = "张三";
		account.sex = "1";
		account.icon = "";
		account.account = "13800000001";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeActivity.class).putExtra("data", account);
		// setup() runs create, start, post-create, resume and visible, so views exist and any load
		// started in onCreate or onResume is already under way when the activity is returned.
		return Robolectric.buildActivity(MeActivity.class, intent).setup().get();
	}

	/** The device's media store, which hands the camera a scanned file's address. */
	public static class MediaProvider extends TestProvider {
		/**
		 * Ignores the method name and extras. Every call takes arg as a file path and returns it
		 * as a file Uri under EXTRA_STREAM, so a scanned path maps straight back to the same file.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** What the camera or crop app would write: a small real JPEG at the asked output. */
	private static void writeJpeg(Intent request) throws Exception {
		// Reads the location the activity itself chose through EXTRA_OUTPUT, so the file appears
		// exactly where the activity will look once the result arrives. A request without that
		// extra fails here on a null Uri.
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(out.getPath());
		// The chosen directory may not exist yet in Robolectric's file system, and ImageIO.write
		// fails without it. The image is 64 by 64 with every pixel zero, which is enough for a
		// decodable JPEG.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** Answers the sex picker with the row at index, driving RepairChooseRoom. */
	private static void chooseSex(MeActivity me, int index) {
		// The sex row starts RepairChooseRoom for a result. Asserting the component and the title
		// first makes a wrong target fail here rather than in a later text check.
		me.findViewById(R.id.me_sex_lin).performClick();
		ShadowActivity.IntentForResult request = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(RepairChooseRoom.class.getName(), request.intent.getComponent().getClassName());
		RepairChooseRoom picker = Robolectric.buildActivity(RepairChooseRoom.class, request.intent).setup().get();
		assertEquals("性别", ((TextView) picker.findViewById(R.id.title_content)).getText().toString());
		ListView list = (ListView) picker.findViewById(R.id.choose_list);
		// Row 1 holds 女, which is why callers pass 1 and then expect 女 on screen and "0" in the
		// backend.
		assertEquals("女", list.getAdapter().getItem(1));
		// Builds a real row view for the position and clicks it with the position doubling as the
		// id, as a finger tap would. The picker must set its result and finish on that single tap.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		assertTrue(picker.isFinishing());
		// Robolectric matches a pending request by its intent, so the original request.intent is
		// passed back with the picker's own result code and data. This delivers them to
		// MeActivity's onActivityResult.
		shadowOf(me).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Sends a full down and up pair. The framework's default back handling starts tracking on the
	 * down event and calls onBackPressed only on the matching up, while a screen that overrides
	 * onKeyDown sees the down event first.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * NATIVE graphics mode makes Bitmap decoding real, so the JPEG files written below are read as
	 * images during the camera and crop steps.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profilePhotoNicknameAndSexAreSavedOnLeaving() throws Exception {
		String aid = login();
		// Registers MediaProvider so the media-store calls the activity makes while handling the
		// camera result get an answer.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MeActivity me = openProfile();

		// photo: camera, then crop, then upload
		me.findViewById(R.id.me_head_lin).performClick();
		// The head row opens a popup, and the entry that starts the camera carries the id
		// deleteTextView.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.deleteTextView).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo is written before RESULT_OK is delivered with no data intent, so the activity
		// has only its own EXTRA_OUTPUT file to go on. The crop request then gets the same
		// treatment.
		writeJpeg(camera.intent);
		shadowOf(me).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		writeJpeg(crop.intent);
		shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The upload runs in the background. isHeadChange turning true marks it done, and after
		// that the backend must hold exactly one uploaded file.
		waitUntil(() -> (boolean) ReflectionHelpers.getField(me, "isHeadChange"));
		assertEquals(1, backend.files.size());

		// nickname
		me.findViewById(R.id.me_name_lin).performClick();
		ShadowActivity.IntentForResult nickRequest = shadowOf(me).getNextStartedActivityForResult();
		NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, nickRequest.intent).setup().get();
		EditText field = (EditText) nick.findViewById(R.id.nick_name);
		assertEquals("张三", field.getText().toString());
		field.setText("李四");
		nick.findViewById(R.id.nick_ok).performClick();
		// The nickname screen sets its result on nick_ok. Forwarding that result must put the new
		// name on the profile at once, before anything is saved.
		shadowOf(me).receiveResult(nickRequest.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertEquals("李四", ((TextView) me.findViewById(R.id.me_name)).getText().toString());

		chooseSex(me, 1);
		assertEquals("女", ((TextView) me.findViewById(R.id.me_sex)).getText().toString());

		// The title back button saves the profile and finishes only after the answer, hence the
		// wait on isFinishing.
		me.findViewById(R.id.title_back).performClick();
		waitUntil(me::isFinishing);
		// what the me tab loads on return
		JsonObject account = call("ACCOUNT", "Aid", aid, "bcode", bcode());
		// Reading the account back shows that the save reached the backend: the new name, sex "0"
		// for the 女 row, and an icon URL under the backend's file path from the upload.
		assertEquals("李四", account.get("name").getAsString());
		assertEquals("0", account.get("sex").getAsString());
		assertTrue(account.get("icon").getAsString().startsWith(backend.base() + "file/"));
	}

	@Test
	public void backKeyLeavesOnlyAfterTheSave() throws Exception {
		// Hardware back takes the same saving path as the title button. Right after the key the
		// screen is still open, and once it finishes the seeded account, stored under Aid "1",
		// holds sex "0".
		login();
		MeActivity me = openProfile();
		chooseSex(me, 1);
		pressBack(me);
		assertFalse(me.isFinishing());
		waitUntil(me::isFinishing);
		assertEquals("0", backend.db.find("accounts", "Aid", "1").get("sex").getAsString());
	}

	@Test
	public void phoneIsAddedWithItsCodeListedAndUnbound() throws Exception {
		login();
		ActivityController<BindPhoneActivity> controller = Robolectric.buildActivity(BindPhoneActivity.class).setup();
		BindPhoneActivity bind = controller.get();
		ListView list = (ListView) bind.findViewById(R.id.bindphone_listview);
		// The seeded account starts with one bound phone, so a count of 1 marks the first load as
		// done.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		bind.findViewById(R.id.bindphone_add).performClick();
		// The add button uses a plain startActivity, so the intent is in getNextStartedActivity
		// rather than in the for-result queue.
		Intent addIntent = shadowOf(bind).getNextStartedActivity();
		ADDBindPhoneActivity add = Robolectric.buildActivity(ADDBindPhoneActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.addbindphone_phone)).setText("13900000009");
		add.findViewById(R.id.addbindphone_yanzhengma_btn).performClick();
		// the code that the SMS brings
		waitUntil(() -> !"".equals(ReflectionHelpers.getField(add, "mLocalYanZhengMa")));
		// The code is taken from the backend's verifies table, keyed by the mobile number, since
		// no SMS is delivered here.
		String code = backend.db.find("verifies", "Mobile", "13900000009").get("Verify").getAsString();
		((EditText) add.findViewById(R.id.addbindphone_yqnzhengma)).setText(code);
		add.findViewById(R.id.addbindphone_next).performClick();
		// Finishing the add screen, together with the success toast, marks the bind as done.
		waitUntil(add::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming the still-open phone list makes it load again. The new phone then
		// appears as row 1, after the one already bound.
		controller.pause().resume();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("13900000009", ((TextView) row.findViewById(R.id.bindphone_list_phone)).getText().toString());

		// The unbind button sits inside each row view. After the click the list must drop back to
		// one row, and the backend must hold no row for that number.
		row.findViewById(R.id.bindphone_list_unbind).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(0, backend.db.where("phones", "phone", "13900000009").size());
		// Each test that requests a code calls stopCountdown on the add screen before it returns.
		stopCountdown(add);
	}

	@Test
	public void boundPhoneIsRefused() throws Exception {
		login();
		ADDBindPhoneActivity add = Robolectric.buildActivity(ADDBindPhoneActivity.class).setup().get();
		((EditText) add.findViewById(R.id.addbindphone_phone)).setText("13900000002");
		add.findViewById(R.id.addbindphone_yanzhengma_btn).performClick();
		// This number is already bound in the seeded data, so the code request is refused with a
		// toast and the local code field keeps its initial value.
		waitUntil(() -> "该手机号已绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ReflectionHelpers.getField(add, "mLocalYanZhengMa"));
	}

	@Test
	public void backKeyWhileWaitingForTheCodeAsksFirst() throws Exception {
		login();
		ADDBindPhoneActivity add = Robolectric.buildActivity(ADDBindPhoneActivity.class).setup().get();
		((EditText) add.findViewById(R.id.addbindphone_phone)).setText("13900000009");
		add.findViewById(R.id.addbindphone_yanzhengma_btn).performClick();
		waitUntil(() -> !"".equals(ReflectionHelpers.getField(add, "mLocalYanZhengMa")));
		pressBack(add);
		// Once a code has been requested, back must not leave at once: the screen stays open and
		// shows a dialog.
		assertFalse(add.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		stopCountdown(add);
	}

	@Test
	public void aboutOffersAnUpdateOnlyWhenTheServerVersionDiffers() throws Exception {
		login();
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		// The version text is local. The first check finds the same version on the server, so only
		// the no-new-version toast appears and no dialog is ever created.
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		about.findViewById(R.id.btn).performClick();
		waitUntil(() -> "暂无新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowDialog.getLatestDialog());

		// Raising the Version of the seeded edition row makes the next check differ, which opens
		// the update dialog. Confirming it must start ACTION_VIEW on the apk under the backend's
		// file path.
		backend.db.root.getAsJsonObject("edition").addProperty("Version", "1.1");
		about.findViewById(R.id.btn).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(backend.base() + "file/mailroom.apk", download.getDataString());
	}

	@Test
	public void versionNotesShow() throws Exception {
		login();
		BanBenActivity notes = Robolectric.buildActivity(BanBenActivity.class).setup().get();
		TextView content = (TextView) notes.findViewById(R.id.content);
		waitUntil(() -> content.getText().length() > 0);
		// The notes must equal the edition content stored in the backend, unchanged. The time
		// field shows the seeded edition's date in dotted form.
		assertEquals(backend.db.root.getAsJsonObject("edition").get("content").getAsString(), content.getText().toString());
		assertEquals("2026.12.01", ((TextView) notes.findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void versionNotesWithoutADateAndWithARefusedCode() throws Exception {
		login();
		// Replaces the EDITION answer with one that has a version and content but no date field.
		// The screen must then leave the time text blank.
		backend.command("EDITION", r -> {
			JsonObject o = BackendServer.ok();
			o.addProperty("Version", "1.0");
			o.addProperty("content", "说明");
			return o;
		});
		BanBenActivity notes = Robolectric.buildActivity(BanBenActivity.class).setup().get();
		TextView content = (TextView) notes.findViewById(R.id.content);
		waitUntil(() -> content.getText().length() > 0);
		assertEquals("", ((TextView) notes.findViewById(R.id.time)).getText().toString());

		// The counter tracks EDITION requests. Once loading stops and another half second has
		// passed, exactly two must have been sent, so any further renewal would show up as a
		// higher count.
		AtomicInteger sent = refuseAccessCode("EDITION");
		BanBenActivity refused = Robolectric.buildActivity(BanBenActivity.class).setup().get();
		waitUntil(() -> !loading(refused));
		settle(500);
		assertEquals(2, sent.get());
	}

	@Test
	public void feedbackRefusedStaysWithItsTextAndSaysSo() throws Exception {
		login();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText text = (EditText) feedback.findViewById(R.id.content);
		// The error text is read from resources, so the test follows whatever text the app uses
		// for its generic error.
		String error = feedback.getString(R.string.error);
		// blank text: the server refuses it
		text.setText("  ");
		feedback.findViewById(R.id.tijiao).performClick();
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the screen stays open and keeps the text as typed, spaces included.
		assertFalse(feedback.isFinishing());
		assertEquals("  ", text.getText().toString());

		AtomicInteger sent = refuseAccessCode("FEEDBACK");
		// The reset keeps the wait below from matching the error toast left by the first attempt.
		ShadowToast.reset();
		text.setText("希望周末也能取件");
		feedback.findViewById(R.id.tijiao).performClick();
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		settle(500);
		// With the code refused, the send goes out twice and then ends in the same error toast
		// while the screen stays open.
		assertEquals(2, sent.get());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void phonesRenewARefusedAccessCode() throws Exception {
		login();
		// The refusal is installed before the phone list opens, so the very first load meets it.
		// After two sends the screen must show the error and hide the loading overlay.
		AtomicInteger sent = refuseAccessCode("BIND");
		ActivityController<BindPhoneActivity> controller = Robolectric.buildActivity(BindPhoneActivity.class).setup();
		BindPhoneActivity bind = controller.get();
		waitUntil(() -> bind.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
		settle(500);
		assertEquals(2, sent.get());
		assertFalse(loading(bind));

		// backend.reset puts the normal answers back, and pause then resume reloads the list with
		// its one seeded phone.
		backend.reset();
		controller.pause().resume();
		ListView list = (ListView) bind.findViewById(R.id.bindphone_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// With the stored access code replaced, the unbind must still remove the row and leave no
		// loading overlay behind.
		UserManager.setMyActcode("expiredcode");
		list.getAdapter().getView(0, null, list).findViewById(R.id.bindphone_list_unbind).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertFalse(loading(bind));
	}

	@Test
	public void profileSaveRefusedTwiceShowsTheError() throws Exception {
		login();
		// The refusal hits PERFECT, the command behind the profile save. After two sends the error
		// toast shows and the screen stays open.
		AtomicInteger sent = refuseAccessCode("PERFECT");
		MeActivity me = openProfile();
		chooseSex(me, 1);
		me.findViewById(R.id.title_back).performClick();
		waitUntil(() -> me.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
		settle(500);
		assertEquals(2, sent.get());
		assertFalse(me.isFinishing());
	}

	@Test
	public void mailroomListAnsweredFourHidesItsLoading() throws Exception {
		login();
		// Every SHOUFASHI request gets a failure with code "4". The screen must hide its add
		// button, and the overlay must still be hidden 300 ms later.
		backend.command("SHOUFASHI", r -> BackendServer.fail("4", "不能添加"));
		MeShoufashi rooms = Robolectric.buildActivity(MeShoufashi.class).setup().get();
		waitUntil(() -> rooms.findViewById(R.id.shoufashi_add).getVisibility() == View.GONE);
		settle(300);
		assertFalse(loading(rooms));
	}

	@Test
	public void staffApprovalsShowTheirRows() throws Exception {
		login();
		MeShenPi_YGActivity approvals = Robolectric.buildActivity(MeShenPi_YGActivity.class).setup().get();
		ListView lv = (ListView) approvals.findViewById(R.id.shenpi_yuangong_row);
		// No wait is needed: the staff approval list has ten entries as soon as setup() returns,
		// and a laid-out list has child views.
		assertEquals(10, lv.getAdapter().getCount());
		assertTrue(lv.getChildCount() > 0);
	}

	@Test
	public void managerApprovalsShowAllRowsAndPageWithoutRepeats() throws Exception {
		login();
		// With isShowAll set to true, both tab lists load, and each first page shows eight rows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeShenPi_managerActivity.class).putExtra("isShowAll", true);
		ActivityController<MeShenPi_managerActivity> controller = Robolectric.buildActivity(MeShenPi_managerActivity.class, intent).setup();
		Activity a = controller.get();
		PullToRefreshListView wei = (PullToRefreshListView) a.findViewById(R.id.fragment_wei_meshenpi_manager);
		PullToRefreshListView yi = (PullToRefreshListView) a.findViewById(R.id.view_me_fragment_yi);
		waitUntil(() -> rows(wei) == 8 && rows(yi) == 8);

		// A pull from the end loads the next page, which adds two rows. Pause and resume then
		// reload page one, so the count returns to eight instead of keeping the appended rows.
		yi.pull(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil(() -> rows(yi) == 10);
		controller.pause().resume();
		settle(1000);
		assertEquals(8, rows(yi));
		// past the last page
		yi.pull(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil(() -> rows(yi) == 10);
		// Pulling again after the last page must stop refreshing and leave ten rows, with no
		// repeats.
		yi.pull(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil(() -> !yi.isRefreshing());
		assertEquals(10, rows(yi));

		// turned: the screen comes back with its own pages, which load again
		controller.recreate();
		// After recreate the fragment manager must hold exactly one fragment, so a restored
		// fragment and a new one never stack up. The new list then loads its first page again.
		FragmentActivity turned = (FragmentActivity) controller.get();
		assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
		PullToRefreshListView weiAgain = (PullToRefreshListView) turned.findViewById(R.id.fragment_wei_meshenpi_manager);
		waitUntil(() -> rows(weiAgain) == 8);
		settle(500);
	}

	/** Rows a pull-to-refresh list shows (its first row is the refresh header), or -1 before it has any. */
	private static int rows(PullToRefreshListView list) {
		// Worked example: an adapter count of 9 gives 8. A null adapter gives -1, which no wait
		// condition matches, so a wait cannot pass before the first load.
		ListView l = list.getRefreshableView();
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - 1;
	}

	/** Whether the screen's loading overlay shows. */
	private static boolean loading(Activity activity) {
		// Reads the private loadingView field by name. A screen whose field is still null counts
		// as not loading.
		View overlay = ReflectionHelpers.getField(activity, "loadingView");
		return overlay != null && overlay.getVisibility() == View.VISIBLE;
	}

	@Test
	public void feedbackIsAccepted() throws Exception {
		login();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View send = feedback.findViewById(R.id.tijiao);
		// The send button is disabled while the field is empty and enabled as soon as text is set,
		// before any click.
		assertFalse(send.isEnabled());
		((EditText) feedback.findViewById(R.id.content)).setText("希望周末也能取件");
		assertTrue(send.isEnabled());
		send.performClick();
		waitUntil(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The first stored feedback row must carry the text and the seeded user's Aid "1".
		JsonObject row = backend.db.list("feedback").get(0).getAsJsonObject();
		assertEquals("希望周末也能取件", row.get("Content").getAsString());
		assertEquals("1", row.get("Aid").getAsString());
	}

	@Test
	public void bindingCodeStaysOnThePhoneAndAWrongOneIsRefused() throws Exception {
		login();
		// A direct VERIFY call of Type "3" must not carry the code in its answer.
		assertFalse(call("VERIFY", "bcode", bcode(), "Mobile", "13900000009", "Type", "3").has("Verify"));
		ADDBindPhoneActivity add = Robolectric.buildActivity(ADDBindPhoneActivity.class).setup().get();
		((EditText) add.findViewById(R.id.addbindphone_phone)).setText("13900000009");
		add.findViewById(R.id.addbindphone_yanzhengma_btn).performClick();
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code is derived from the real one. If the real code is 000000 the test types
		// 111111, otherwise 000000, so the two always differ.
		String code = backend.db.find("verifies", "Mobile", "13900000009").get("Verify").getAsString();
		((EditText) add.findViewById(R.id.addbindphone_yqnzhengma)).setText(code.equals("000000") ? "111111" : "000000");
		// Pressing next with that code must bring up the error dialog, leave the screen open and
		// bind nothing.
		add.findViewById(R.id.addbindphone_next).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "验证码错误,请查询。") != null);
		assertFalse(add.isFinishing());
		assertEquals(0, backend.db.where("phones", "phone", "13900000009").size());
		stopCountdown(add);
	}
}
