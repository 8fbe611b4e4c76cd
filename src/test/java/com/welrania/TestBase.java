/*
 * Shared base for the app's Robolectric tests. The first @Before in the JVM starts the backend
 * server and publishes its base URL in the mailroom.server property, and every test then resets
 * its data. The main looper runs paused, so waitUntil and settle advance it in 50 ms steps against
 * the wall clock. call, login and bcode talk to the backend directly, while clickText, findText
 * and clickInLatestDialog drive the views.
 */
package com.welrania;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrania.common.UserManager;
import com.welrania.tools.CommonTools;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app in Robolectric against the backend stand-in, started once in this JVM and reset before each test. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class TestBase {

	/**
	 * Static, so one server serves every test in the JVM; each test starts from freshly reset
	 * data.
	 */
	protected static BackendServer backend;

	@Before
	public void resetBackend() throws Exception {
		if (backend == null) {
			// Port 0 lets the system pick a free port; base() then gives the URL that goes into
			// the property.
			backend = BackendServer.start(0);
			System.setProperty("mailroom.server", backend.base());
		}
		backend.reset();
	}

	/** Runs the main looper, with the clock going on, until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each round moves the paused looper's clock on by 50 ms and runs what falls due, then
			// sleeps 20 ms so background threads such as network replies can post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The limit is wall-clock time, so a condition that never holds fails after about ten
		// seconds whatever the looper's clock shows.
		fail("condition not met in time");
	}

	/** Lets pending requests and delayed messages run for a while. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Stops the SMS countdown of a code screen. Its timer thread goes on posting to the main looper
	 * after the test, and a tick that runs while Robolectric sets up the next test, before that
	 * test's application exists, fails that test.
	 */
	protected static void stopCountdown(Activity screen) {
		ReflectionHelpers.callInstanceMethod(screen, "stopTimer");
	}

	/** Makes the backend refuse each request of the command as a stale access code (-1); counts them. */
	protected static AtomicInteger refuseAccessCode(String command) {
		AtomicInteger sent = new AtomicInteger();
		// Every request for the command increments the counter before it is refused, so a test can
		// assert how many attempts the app made.
		backend.command(command, r -> {
			sent.incrementAndGet();
			return BackendServer.fail("-1", "access code unknown");
		});
		return sent;
	}

	/** Sends one command to the backend as form fields (key, value, ...) and returns its answer. */
	protected static JsonObject call(String command, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// fields alternate key and value, and an odd count throws ArrayIndexOutOfBoundsException
		// on the last key; values are URL-encoded, keys are sent as given.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(body.length() == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		// The command is the last path segment, after api/ on the backend's base URL.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.base() + "api/" + command).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP error status makes getInputStream throw an IOException, so the test fails
		// instead of parsing an error body.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The bcode of the app's current access code. */
	protected static String bcode() {
		// Base64.DEFAULT ends its output with a newline, which the substring drops before charAt1
		// transforms the rest.
		String b64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
		return CommonTools.charAt1(b64.substring(0, b64.length() - 1));
	}

	/** Logs in as the login screen does: a new access code, then LOGIN; returns the user id. */
	protected static String login(String phone, String password) throws Exception {
		// The access code is stored before bcode() reads it, so LOGIN carries a code derived from
		// the fresh ACTC answer.
		UserManager.setMyActcode(call("ACTC").get("Actcode").getAsString());
		JsonObject answer = call("LOGIN", "bcode", bcode(), "account", phone, "passwd", password);
		UserManager.setUserId(answer.get("Aid").getAsString());
		return UserManager.getUserId();
	}

	/** Clicks the shown text view under root whose text is text; fails when there is none. */
	protected static void clickText(View root, String text) {
		View view = findText(root, text);
		assertNotNull("no view showing " + text, view);
		view.performClick();
	}

	/** The shown text view under root whose text is text, or null. */
	protected static View findText(View root, String text) {
		// Matches the whole text only, and checks only the view's own visibility, so a visible
		// view inside a hidden parent can still be returned.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.getVisibility() == View.VISIBLE) {
			return root;
		}
		if (root instanceof ViewGroup) {
			// Searches depth-first in child order, so the first match in layout order wins.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a dialog, then clicks its button with that text. */
	protected static void clickInLatestDialog(String text) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** A content provider of the device that a test stands in for; it answers nothing unless told. */
	public abstract static class TestProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The seeded user with parcels, orders, messages and addresses. */
	protected static String login() throws Exception {
		return login("13800000001", "abc123");
	}
}
