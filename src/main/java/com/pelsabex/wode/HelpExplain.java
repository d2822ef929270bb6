package com.pelsabex.wode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelsabex.R;

/**
 * 帮助说明
 */
public class HelpExplain extends Activity {
	private WebView webView;
	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_explain);
		initview();
		// The help text is a remote page with JavaScript enabled, not bundled content. The im_back
		// image only closes this screen.
		webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.loadUrl("http://www.app-site.example/app/help.html");
	}

	private void initview() {
		iv = (ImageView) findViewById(R.id.im_back);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		

	}

}
