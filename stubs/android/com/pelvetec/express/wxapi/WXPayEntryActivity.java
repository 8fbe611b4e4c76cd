/*
 * Stand-in for the payment client's activity (Ping++ through <package>.wxapi.WXPayEntryActivity),
 * which can't be had here: it takes the charge in extra "com.pingplusplus.android.PaymentActivity.CHARGE"
 * and answers at once with extras "pay_result" and "error_msg". It pays nothing: unless a test has
 * called answerPaid(true), the user is taken to have backed out (RESULT_CANCELED, "cancel"); a
 * missing charge answers "invalid".
 */
package com.pelvetec.express.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
	private static boolean paid;

	/** Only tests call this: whether the next payments are answered as paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		if (getIntent().getStringExtra(EXTRA_CHARGE) == null) {
			data.putExtra("pay_result", "invalid");
			data.putExtra("error_msg", "charge_missing");
			setResult(RESULT_OK, data);
		} else if (paid) {
			data.putExtra("pay_result", "success");
			data.putExtra("error_msg", "");
			setResult(RESULT_OK, data);
		} else {
			data.putExtra("pay_result", "cancel");
			data.putExtra("error_msg", "user_cancelled");
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}
}
