/*
 * Drives the login, registration, terms and password-reset screens under Robolectric against the
 * TestBase backend, and checks both what the screens show and what the backend stores. Most tests
 * first put an access code into UserManager, either by opening the login screen and waiting for it
 * to fetch one or by calling ACTC directly. A screen reached by an intent is built from the intent
 * the previous screen started, so each step consumes that intent before the next step starts.
 * Dialog texts are read by walking the latest dialog's view tree, and SMS codes are read straight
 * from the backend's verifies records.
 */
package com.welrania.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvetec.express.R;
import com.welrania.TestBase;
import com.welrania.common.UserManager;
import com.welrania.module.login.FindPassWordActivity;
import com.welrania.module.login.FindPassWordSecondActivity;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.login.RegisteredActivity;
import com.welrania.module.login.SetNewPassWordActivity;
import com.welrania.module.login.WeiJiaActivity;
import com.welrania.module.main.HomeActivity;
import com.welrania.module.me.shoufashi.MeShouFSSearch;
import com.welrania.module.message.MessageActivity;

import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, the terms and a password reset, through the app's screens. */
public class LoginJobsTest extends TestBase {

	@Before
	public void phoneState() {
		// Grants READ_PHONE_STATE to the test application before every test, so code under test
		// that checks this permission finds it granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * The button stays disabled until both fields hold text, a wrong password brings up the login
	 * error dialog, and the seeded password abc123 leads to HomeActivity with user id 1 stored.
	 */
	@Test
	public void loginScreen() {
		LoginActivity a = openLogin();
		Button go = a.findViewById(R.id.login_denglu);
		assertFalse(go.isEnabled());
		type(a, R.id.login_login, "13800000001");
		// An account alone is not enough to enable the button.
		assertFalse(go.isEnabled());
		type(a, R.id.login_password, "wrong123");
		assertTrue(go.isEnabled());
		go.performClick();
		// Passing null reads the dialog without clicking anything; waitUntil polls because the
		// login request answers asynchronously.
		waitUntil(() -> inDialog(null).contains(a.getString(R.string.login_error)));
		// Clearing the password disables the button again, so enabling follows every text change
		// and not just the first one.
		type(a, R.id.login_password, "");
		assertFalse(go.isEnabled());
		type(a, R.id.login_password, "abc123");
		go.performClick();
		// peek leaves the intent queued, so the next line can still take it with
		// getNextStartedActivity.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("1", UserManager.getUserId());
	}

	@Test
	public void otherServerVersionBringsUpdatePrompt() {
		// Changing the backend's edition Version makes the server's version differ from the app's,
		// and the login screen is expected to show the update prompt on open.
		backend.db.root.getAsJsonObject("edition").addProperty("Version", "9.9");
		openLogin();
		waitUntil(() -> inDialog(null).contains("存在新版本"));
	}

	@Test
	public void registerWithMailroomThenLogin() throws Exception {
		RegisteredActivity r = openRegister();
		// The first click reveals the phone and code block, and the test waits until it is visible
		// before typing into it.
		r.findViewById(R.id.register_phone_yanzhengma).performClick();
		waitUntil(() -> r.findViewById(R.id.register_phone_yanzhengma_show).getVisibility() == View.VISIBLE);
		// After getCode returns, the backend holds the code for this phone, which sentCode reads
		// on the next line.
		getCode(r, "13900000009");
		type(r, R.id.register_yqnzhengma, sentCode("13900000009"));
		type(r, R.id.register_password, "abc12345");
		type(r, R.id.register_password2, "abc12345");
		r.findViewById(R.id.bt_choose_shoufashi).performClick();
		Intent pick = shadowOf(r).getNextStartedActivity();
		// Building the search screen from the intent the register screen started gives it the same
		// extras that a real start would.
		MeShouFSSearch s = Robolectric.buildActivity(MeShouFSSearch.class, pick).setup().get();
		type(s, R.id.sfs_search_name, "和平");
		s.findViewById(R.id.sfs_search_btn).performClick();
		ListView list = s.findViewById(R.id.sfs_search_list);
		// The search answers asynchronously, and exactly one row must match the query.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Clicking position 0 picks the only row; the search screen then sets its result and
		// finishes.
		list.performItemClick(null, 0, 0);
		assertTrue(s.isFinishing());
		// Robolectric does not deliver activity results by itself, so the search screen's result
		// code and intent are handed to the register screen as the answer to the pick intent.
		shadowOf(r).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitUntil(() -> "和平里收发室".equals(((EditText) r.findViewById(R.id.et_choose_shoufashi)).getText().toString()));
		r.findViewById(R.id.register_next).performClick();
		waitUntil(() -> shadowOf(r).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		// The new account must be stored with Vid 2, and its Aid must become the logged-in user
		// id.
		JsonObject account = backend.db.find("accounts", "account", "13900000009");
		assertEquals("2", account.get("Vid").getAsString());
		assertEquals(account.get("Aid").getAsString(), UserManager.getUserId());
		// A direct LOGIN with the new credentials answers code 1, so the password was stored as
		// typed.
		assertEquals("1", loginCode("13900000009", "abc12345"));
		// stopCountdown is called last on every screen that started a code countdown.
		stopCountdown(r);
	}

	@Test
	public void registerRefusesKnownPhoneAndWrongCode() throws Exception {
		RegisteredActivity r = openRegister();
		// A phone that already has an account is refused with a toast before any code is sent.
		type(r, R.id.register_phone, "13800000001");
		r.findViewById(R.id.register_yanzhengma_btn).performClick();
		waitUntil(() -> "您的手机已注册".equals(ShadowToast.getTextOfLatestToast()));
		getCode(r, "13900000008");
		String code = sentCode("13900000008");
		// This picks a code that surely differs from the real one: if the real code is 000000,
		// 111111 is typed, otherwise 000000.
		type(r, R.id.register_yqnzhengma, code.equals("000000") ? "111111" : "000000");
		type(r, R.id.register_password, "abc12345");
		type(r, R.id.register_password2, "abc12345");
		r.findViewById(R.id.bt_choose_shoufashi).performClick();
		// This skips the search screen and feeds the register screen a mailroom result with Vid 1
		// directly.
		shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("Vid", "1").putExtra("shoufashi", "阳光花园收发室"));
		r.findViewById(R.id.register_next).performClick();
		// The code mismatch is reported in a dialog, and no screen is started.
		waitUntil(() -> inDialog(null).contains("验证码错误"));
		// the right code for a phone that meanwhile became a registered one: REGISTER says why
		type(r, R.id.register_yqnzhengma, code);
		type(r, R.id.register_phone, "13800000001");
		r.findViewById(R.id.register_next).performClick();
		waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// Neither attempt may start another screen.
		assertNull(shadowOf(r).peekNextStartedActivity());
		stopCountdown(r);
	}

	@Test
	public void termsShow() throws Exception {
		RegisteredActivity r = openRegister();
		// The terms link starts WeiJiaActivity, which is built from that started intent.
		r.findViewById(R.id.register_tishi).performClick();
		WeiJiaActivity w = Robolectric.buildActivity(WeiJiaActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
		TextView title = w.findViewById(R.id.tiaokuan_title);
		// The title arrives asynchronously, so the test waits for any text before comparing the
		// exact title.
		waitUntil(() -> title.getText().length() > 0);
		assertEquals("服务条款和隐私政策", title.getText().toString());
		assertTrue(((TextView) w.findViewById(R.id.tiaokuan_content)).getText().toString().contains("收发室"));
	}

	@Test
	public void resetPasswordThroughThreeScreens() throws Exception {
		LoginActivity a = openLogin();
		// The forgot-password link starts the first of three reset screens, each built from the
		// intent the one before it started.
		a.findViewById(R.id.login_findpassword).performClick();
		FindPassWordActivity f1 = Robolectric.buildActivity(FindPassWordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		type(f1, R.id.findpassword_phone, "13800000001");
		f1.findViewById(R.id.findpassword_next).performClick();
		// The first screen asks for confirmation in a dialog that repeats the phone number.
		waitUntil(() -> inDialog(null).contains("13800000001"));
		// Clicking the button with this text confirms, and the second screen is then started.
		inDialog("好");
		waitUntil(() -> shadowOf(f1).peekNextStartedActivity() != null);
		FindPassWordSecondActivity f2 = Robolectric.buildActivity(FindPassWordSecondActivity.class, shadowOf(f1).getNextStartedActivity()).setup().get();
		// The real code is taken from the backend, so this step can only succeed if VERIFY stored
		// it.
		type(f2, R.id.findpassword_yanzhengma, sentCode("13800000001"));
		f2.findViewById(R.id.findpassword_next).performClick();
		waitUntil(() -> shadowOf(f2).peekNextStartedActivity() != null);
		SetNewPassWordActivity f3 = Robolectric.buildActivity(SetNewPassWordActivity.class, shadowOf(f2).getNextStartedActivity()).setup().get();
		type(f3, R.id.newpassword_first, "new456");
		type(f3, R.id.newpassword_second, "new456");
		f3.findViewById(R.id.newpassword_next).performClick();
		// Finishing the third screen marks the end of the reset flow.
		waitUntil(f3::isFinishing);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		// The flow also finishes the first two screens, so none of them is left on the back stack.
		assertTrue(f1.isFinishing() && f2.isFinishing());
		assertEquals("1", loginCode("13800000001", "new456"));
		// The old password must no longer give code 1.
		assertNotEquals("1", loginCode("13800000001", "abc123"));
		stopCountdown(f2);
	}

	@Test
	public void loginKeepsTheStoredCodeWhenTheScreensOwnRequestFailed() throws Exception {
		// openLogin leaves a working access code in UserManager, which is saved here for later
		// comparison.
		openLogin();
		String code = UserManager.getMyActcode();
		// Every later ACTC request now fails with code "0", so the second login screen's own code
		// request fails.
		backend.command("ACTC", r -> BackendServer.fail("0", "busy"));
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_login, "13800000001");
		type(a, R.id.login_password, "abc123");
		a.findViewById(R.id.login_denglu).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The failed fetch must not overwrite the stored code, and the login still goes through
		// using that code.
		assertEquals(code, UserManager.getMyActcode());
	}

	@Test
	public void smsCodeStaysOnThePhoneAndAWrongOneIsRefused() throws Exception {
		UserManager.setMyActcode(call("ACTC").get("Actcode").getAsString());
		// VERIFY with Type 2 answers code 1 but no Verify field, so the code exists only in the
		// backend's records.
		JsonObject sent = call("VERIFY", "bcode", bcode(), "Mobile", "13800000001", "Type", "2");
		assertEquals("1", sent.get("code").getAsString());
		assertFalse(sent.has("Verify"));
		// Built directly with the extras the first reset screen would pass, which skips the first
		// step.
		FindPassWordSecondActivity f2 = Robolectric.buildActivity(FindPassWordSecondActivity.class,
				new Intent().putExtra("phonenum", "13800000001").putExtra("type", "1")).setup().get();
		type(f2, R.id.findpassword_yanzhengma, sentCode("13800000001").equals("000000") ? "111111" : "000000");
		f2.findViewById(R.id.findpassword_next).performClick();
		waitUntil(() -> inDialog(null).contains("验证码不正确"));
		assertNull(shadowOf(f2).peekNextStartedActivity());
		stopCountdown(f2);
	}

	@Test
	public void passwordChangeRefusedAgainAfterRenewalStops() throws Exception {
		// The counter counts PASSWDMODIFY requests whose access code is refused; exactly 2 are
		// expected, the first request plus a single retry after renewal.
		AtomicInteger sent = refuseAccessCode("PASSWDMODIFY");
		UserManager.setMyActcode(call("ACTC").get("Actcode").getAsString());
		SetNewPassWordActivity f3 = Robolectric.buildActivity(SetNewPassWordActivity.class, new Intent()
				.putExtra("phone", "13800000001").putExtra("type", "1").putExtra("yazhengma", "123456")).setup().get();
		type(f3, R.id.newpassword_first, "new456");
		type(f3, R.id.newpassword_second, "new456");
		f3.findViewById(R.id.newpassword_next).performClick();
		waitUntil(() -> "密码设置失败".equals(ShadowToast.getTextOfLatestToast()));
		// The pause gives any further retry time to show up in the count before it is checked.
		settle(500);
		assertEquals(2, sent.get());
	}

	private static LoginActivity openLogin() {
		// Clearing first means that the wait below only ends once this screen has fetched a fresh
		// code; a code left over from earlier would end it at once.
		UserManager.setMyActcode(null);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> UserManager.getMyActcode() != null);
		return a;
	}

	private static RegisteredActivity openRegister() throws Exception {
		// The register tests set the access code directly from ACTC before building the screen.
		UserManager.setMyActcode(call("ACTC").get("Actcode").getAsString());
		return Robolectric.buildActivity(RegisteredActivity.class).setup().get();
	}

	/** Asks for an SMS code for a new phone on the register screen. */
	private static void getCode(RegisteredActivity r, String phone) {
		type(r, R.id.register_phone, phone);
		r.findViewById(R.id.register_yanzhengma_btn).performClick();
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The last code the backend sent to the phone. */
	private static String sentCode(String phone) {
		// This throws if no verify record exists for the phone, which makes a test fail when no
		// code was sent.
		return backend.db.find("verifies", "Mobile", phone).get("Verify").getAsString();
	}

	/**
	 * Answers the backend's LOGIN code field, where "1" is a successful login in these tests.
	 */
	private static String loginCode(String phone, String password) throws Exception {
		return call("LOGIN", "bcode", bcode(), "account", phone, "passwd", password).get("code").getAsString();
	}

	@Test
	public void staleAccessCodeIsRenewedAndTheRequestSentAgain() throws Exception {
		login();
		// The backend does not know this code, so the message list's first request is refused.
		UserManager.setMyActcode("expiredcode");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		// The list still fills with both messages, so the refused request was sent again with a
		// new code.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertNotEquals("expiredcode", UserManager.getMyActcode());
	}

	@Test
	public void loginRefusedAgainAfterRenewalFailsInsteadOfLooping() {
		// LOGIN requests are refused even after renewal; the screen must show the error and stop
		// after 2 sends rather than renew forever.
		AtomicInteger sent = refuseAccessCode("LOGIN");
		LoginActivity a = openLogin();
		type(a, R.id.login_login, "13800000001");
		type(a, R.id.login_password, "abc123");
		a.findViewById(R.id.login_denglu).performClick();
		waitUntil(() -> inDialog(null).contains(a.getString(R.string.login_error)));
		settle(500);
		assertEquals(2, sent.get());
	}

	/**
	 * setText notifies the field's text watchers, so enabling logic reacts as it would to typing;
	 * a view that is not an EditText throws ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The texts of the dialog on screen; clicks the one equal to click, if given. */
	private static String inDialog(String click) {
		// The latest dialog may already be dismissed, so only a showing one is read; otherwise ""
		// is returned and contains checks keep polling.
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder all = new StringBuilder();
		if (d != null && d.isShowing()) {
			walk(d.getWindow().getDecorView(), all, click);
		}
		return all.toString();
	}

	/**
	 * Walks the tree depth-first, adding every TextView's text, buttons included, followed by a
	 * newline, and clicking each view whose text equals click.
	 */
	private static void walk(View v, StringBuilder all, String click) {
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString();
			all.append(t).append('\n');
			// With click null the equals is always false, so nothing is clicked.
			if (t.equals(click)) {
				v.performClick();
			}
		} else if (v instanceof ViewGroup) {
			// A TextView is never a ViewGroup, so leaf texts and containers take separate
			// branches.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				walk(((ViewGroup) v).getChildAt(i), all, click);
			}
		}
	}
}
