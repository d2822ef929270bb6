/*
 * Bridge object exposed to WebView pages; calling call from page script finishes the activity it
 * was built with.
 */
package com.pelsabex.main;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JavaScriptCall{

	private Activity activity;
	public JavaScriptCall(Activity activity) {
		super();
		this.activity = activity;
	}

	@JavascriptInterface
	public void call() {
		activity.finish();
	}
}
