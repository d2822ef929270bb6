/*
 * Shows a web page inside this activity's WebView with JavaScript enabled. The address comes from
 * the starting intent's "Url" extra. While the page loads, the progress bar follows the load
 * progress, and it is hidden once the progress reaches 100.
 */
package com.dianzilltallybook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelsabex.R;

/**
 * 电子记账本:在WebView中打开 "Url"
 */
public class DianZillTallyBook extends Activity {
	private WebView wv;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianzilltallybook);
		pb = (ProgressBar) findViewById(R.id.pb);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// handing them to another app.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					pb.setProgress(newProgress);
				}
			}
		});
		wv.loadUrl(getIntent().getStringExtra("Url"));
	}
}
