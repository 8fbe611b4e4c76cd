/*
 * Drives the parcel-lookup screens end to end under Robolectric against the test backend. A number
 * opens the courier list, a chosen courier opens the progress screen, and lookups build up a
 * history that can reopen them. A camera frame carrying a barcode is decoded into a number that
 * feeds the same path. Helpers build each activity with setup() and poll with waitUntil until
 * lists loaded in the background reach the expected row count. They follow screen changes by
 * reading the next started intent from the activity's shadow and building the target activity from
 * it.
 */
package com.welrania.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.pelvetec.express.R;
import com.welrania.TestBase;
import com.welrania.module.search.ExpressProgress;
import com.welrania.module.search.SearchExpressName;
import com.welrania.module.search.SearchRecordActivity;
import com.welrania.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchTest extends TestBase {

	/**
	 * Both overloads cast the found view to TextView and return its text as a String, so they
	 * assume the id names a TextView in that view or activity.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView listOf(Activity a, int id, int rows) {
		ListView list = a.findViewById(id);
		// The null check keeps the count from being read before an adapter is attached; the wait
		// ends only on an exact count, so a list that loads more or fewer rows keeps the test
		// waiting.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** The courier list for a number, as the dashboard opens it; picks one and opens its progress screen. */
	private static ExpressProgress track(String num, int courier) {
		// The number travels under the "num" extra, the same key the scan flow uses to open this
		// screen.
		SearchExpressName names = Robolectric.buildActivity(SearchExpressName.class,
				new Intent().putExtra("num", num)).setup().get();
		// Every number offers four courier rows; the courier argument is the clicked position,
		// e.g. 0 for the first row and 1 for the second.
		listOf(names, R.id.search_express_list, 4).performItemClick(null, courier, 0);
		assertTrue(names.isFinishing());
		// Picking a courier closes the list, and the number is passed on to the progress screen
		// under a different key, "id".
		Intent next = shadowOf(names).getNextStartedActivity();
		assertEquals(ExpressProgress.class.getName(), next.getComponent().getClassName());
		assertEquals(num, next.getStringExtra("id"));
		return Robolectric.buildActivity(ExpressProgress.class, next).setup().get();
	}

	@Test
	public void numberLeadsThroughCourierListToProgressNewestFirst() throws Exception {
		login();
		ExpressProgress progress = track("SF1234567890", 0);
		// This number has four progress rows, and the header joins the courier name and the number
		// with a colon.
		ListView rows = listOf(progress, R.id.rexpress_progress_list, 4);
		assertEquals("顺丰速运:SF1234567890", text(progress, R.id.rexpress_progress_name));
		// Row 0 is the newest step and row 3 the oldest, so the list runs newest first.
		View first = rows.getAdapter().getView(0, null, rows);
		View last = rows.getAdapter().getView(3, null, rows);
		assertEquals("2026-11-22 10:30:00", text(first, R.id.procress_item_time));
		assertTrue(text(first, R.id.procress_item_content).contains("已签收"));
		// Only the newest row shows its marker; older rows keep it invisible rather than gone.
		assertEquals(View.VISIBLE, first.findViewById(R.id.procress_item_new).getVisibility());
		assertEquals("2026-11-20 09:12:00", text(last, R.id.procress_item_time));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.procress_item_new).getVisibility());
	}

	@Test
	public void unknownNumberShowsTheScreensError() throws Exception {
		login();
		// An unknown number still passes through the courier list, so the failure surfaces only on
		// the progress screen.
		ExpressProgress progress = track("XX0000000000", 0);
		String error = progress.getString(R.string.error);
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		ListView rows = progress.findViewById(R.id.rexpress_progress_list);
		// Either outcome counts: no adapter attached, or one with no rows.
		assertTrue(rows.getAdapter() == null || rows.getAdapter().getCount() == 0);
	}

	@Test
	public void historyListsBothLookUpsAndOpensThem() throws Exception {
		login();
		listOf(track("SF1234567890", 0), R.id.rexpress_progress_list, 4);
		listOf(track("YT9876543210", 1), R.id.rexpress_progress_list, 3);
		// Repeating the first number checks that a repeated lookup does not add a second history
		// row.
		listOf(track("SF1234567890", 0), R.id.rexpress_progress_list, 4);

		SearchRecordActivity record = Robolectric.buildActivity(SearchRecordActivity.class).setup().get();
		// Two rows, not three, because the two lookups of the same number share one record.
		ListView list = listOf(record, R.id.search_record_list, 2);
		assertEquals("SF1234567890", text(list.getAdapter().getView(0, null, list), R.id.search_record_num));
		assertEquals("YT9876543210", text(list.getAdapter().getView(1, null, list), R.id.search_record_num));

		// a signed parcel shows the record's own rows
		list.performItemClick(null, 0, 0);
		Intent signed = shadowOf(record).getNextStartedActivity();
		assertEquals("1", signed.getStringExtra("expressid"));
		assertEquals("1", signed.getStringExtra("type"));
		ExpressProgress p1 = Robolectric.buildActivity(ExpressProgress.class, signed).setup().get();
		ListView rows = p1.findViewById(R.id.rexpress_progress_list);
		// The count is read without waiting, because the record supplies these rows itself rather
		// than through a new lookup.
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("顺丰速运:SF1234567890", text(p1, R.id.rexpress_progress_name));
		assertEquals("2026-11-22 10:30:00", text(rows.getAdapter().getView(0, null, rows), R.id.procress_item_time));

		// one in transit is looked up again with the record's courier
		list.performItemClick(null, 1, 0);
		ExpressProgress p2 = Robolectric.buildActivity(ExpressProgress.class,
				shadowOf(record).getNextStartedActivity()).setup().get();
		// Unlike the signed parcel, this screen must load its rows, so the test waits for three of
		// them.
		rows = listOf(p2, R.id.rexpress_progress_list, 3);
		assertEquals("圆通速递:YT9876543210", text(p2, R.id.rexpress_progress_name));
		assertEquals("2026-11-25 06:48:00", text(rows.getAdapter().getView(0, null, rows), R.id.procress_item_time));
	}

	@Test
	public void historyShowsTheErrorForAnEmptyAnswerAndRenewsTheCodeOnce() throws Exception {
		login();
		// The history command now answers with nothing, and the screen is expected to show its
		// error text.
		backend.command("QUERYLIST", r -> null);
		SearchRecordActivity record = Robolectric.buildActivity(SearchRecordActivity.class).setup().get();
		String error = record.getString(R.string.error);
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));

		// The counter records every history request the screen sends while the access code is
		// being refused.
		AtomicInteger sent = refuseAccessCode("QUERYLIST");
		// Clearing toasts keeps the first screen's identical error from ending the next wait
		// early.
		ShadowToast.reset();
		Robolectric.buildActivity(SearchRecordActivity.class).setup();
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// The pause gives any further retry time to arrive, so a count of 2 means one refused
		// request and exactly one resend after renewal.
		settle(500);
		assertEquals(2, sent.get());
	}

	/** An NV21 preview frame whose luminance holds the code (black 0, white 255). */
	private static byte[] frame(BarcodeFormat format, String content, int w, int h) throws Exception {
		// ZXing renders the content into a w by h bit matrix where true marks a dark module.
		BitMatrix code = new MultiFormatWriter().encode(content, format, w, h);
		// NV21 holds a full luminance plane of w*h bytes followed by interleaved chroma at a
		// quarter resolution, so 640x480 needs 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma, so the whole frame stays grey-scale; the loop below then
		// overwrites only the luminance plane.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				nv21[y * w + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return nv21;
	}

	private static CaptureActivity scan(byte[] frame) {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The activity's private camera field is read by reflection so that its shadow can be
		// reached.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		ShadowCamera shadow = Shadow.extract(camera);
		// The frame goes straight to whatever preview callback the activity registered on that
		// camera, standing in for a live preview.
		shadow.invokePreviewCallback(frame);
		return capture;
	}

	@Test
	public void scannedBarcodeReachesTheCourierList() throws Exception {
		login();
		SearchRecordActivity record = Robolectric.buildActivity(SearchRecordActivity.class).setup().get();
		record.findViewById(R.id.search_record_sao).performClick();
		ShadowActivity.IntentForResult request = shadowOf(record).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());

		CaptureActivity capture = scan(frame(BarcodeFormat.CODE_128, "YT9876543210", 640, 480));
		// One decodable frame is enough for the scanner to finish and hand back the text under
		// "result".
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("YT9876543210", result.getStringExtra("result"));

		// Feeding the result back to the history screen makes it open the courier list with the
		// scanned number.
		shadowOf(record).receiveResult(request.intent, Activity.RESULT_OK, result);
		Intent next = shadowOf(record).getNextStartedActivity();
		assertEquals(SearchExpressName.class.getName(), next.getComponent().getClassName());
		assertEquals("YT9876543210", next.getStringExtra("num"));
		SearchExpressName names = Robolectric.buildActivity(SearchExpressName.class, next).setup().get();
		// The scanned number gets the same four courier rows as a typed one.
		listOf(names, R.id.search_express_list, 4);
	}

	@Test
	public void qrCodeIsReadAndBlankFrameWaits() throws Exception {
		// An all-zero frame is uniformly dark with no code in it, so the scanner keeps running.
		CaptureActivity capture = scan(new byte[640 * 480 * 3 / 2]);
		assertTrue(!capture.isFinishing());
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		ShadowCamera shadow = Shadow.extract(camera);
		// A second frame on the same camera is then decoded, which shows the scanner still listens
		// after a failed frame.
		shadow.invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "SF1234567890", 640, 480));
		assertEquals("SF1234567890", shadowOf(capture).getResultIntent().getStringExtra("result"));
		// back cancels without a result
		CaptureActivity other = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// Pressing back leaves RESULT_CANCELED and no result intent.
		other.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
		assertNull(shadowOf(other).getResultIntent());
	}
}
