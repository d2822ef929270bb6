/*
 * Loads the registration page in a WebView with JavaScript enabled and an object exposed to the
 * page as "contact". A progress bar follows the page load and is hidden once loading reaches 100.
 */
package com.pelsabex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelsabex.R;

public class Register extends Activity {
	private WebView webView;
	private ProgressBar bar;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);//加上这句话才能使用webview执行js
		// Scripts on the page can call into this object under the name "contact".
		webView.addJavascriptInterface(new JavaScriptCall(this), "contact");
		webView.loadUrl("https://www.registration-site.example/pages/Account/toPersonalRegist?from=5");
		bar = (ProgressBar) findViewById(R.id.pb);
		// The bar's scale matches WebChromeClient progress, which runs from 0 to 100.
		bar.setMax(100);
		webView.setWebChromeClient(new MyWebChromeClient());
	}

	private class MyWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			bar.setProgress(newProgress);
			// The bar is hidden only at full progress and is never shown again, even if a later
			// page loads.
			if(newProgress == 100){
				bar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
		
	}
}
