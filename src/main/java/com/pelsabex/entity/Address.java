/*
 * Activity that shows the address layout and, each time it stops, calls stop() on the static
 * mLocationClient held by ImApplication.
 */
package com.pelsabex.entity;

import android.os.Bundle;

import com.pelsabex.R;
import com.pelsabex.util.BaseActivity;
import com.pelsabex.util.ImApplication;

public class Address extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This runs on every onStop, including when another screen covers this one.
		ImApplication.mLocationClient.stop();
	}

}
