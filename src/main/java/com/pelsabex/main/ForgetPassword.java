/*
 * Shows the account portal's password-recovery page in a WebView with JavaScript enabled, reusing
 * the register layout for its wv and pb views. The page gets a JavaScriptCall object under the
 * name "contact", through which it can close this activity. A WebChromeClient feeds load progress
 * into the progress bar.
 */
package com.pelsabex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelsabex.R;

public class ForgetPassword extends Activity {

	private WebView webView;
	private ProgressBar bar;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		webView = (WebView) findViewById(R.id.wv);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptCall(this), "contact");
		webView.loadUrl("https://www.account-portal.example/pages/Account/RegainPassword?from=5");
		bar = (ProgressBar) findViewById(R.id.pb);
		bar.setMax(100);
		webView.setWebChromeClient(new MyWebChromeClient());
	}

	/**
	 * Used only to drive the progress bar.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			bar.setProgress(newProgress);
			if (newProgress == 100)
			{
				// No code shown makes the bar visible again, so later page loads in this WebView
				// show no progress.
				bar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
