/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android), a billing service that no
 * registry serves. It reads the charge extra and finishes at once with RESULT_OK and
 * pay_result "fail": no payment is ever made. Only a test's own call to answerForTest may make
 * it answer "success".
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static String answer = "fail";

	/** For tests only: the pay_result the next payments answer ("fail" unless a test says otherwise). */
	public static void answerForTest(String payResult) {
		answer = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		Intent result = new Intent();
		result.putExtra("pay_result", charge == null ? "invalid" : answer);
		result.putExtra("error_msg", charge == null ? "no charge" : "success".equals(answer) ? "" : "unpaid");
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
