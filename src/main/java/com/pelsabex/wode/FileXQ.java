/*
 * Shows one file record: the name from the "FileData" extra goes in a text view, and the record's
 * view URL loads in a WebView with JavaScript enabled. The back image closes the screen.
 */
package com.pelsabex.wode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsabex.R;

/**
 * 文件记录详情:文件名和它的存证记录页面
 */
public class FileXQ extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexq);
		// Callers must pass a FileData under "FileData". If it is absent, fileData is null and the
		// getFileName call below throws.
		FileData fileData = (FileData) getIntent().getSerializableExtra("FileData");
		ImageView back = (ImageView) findViewById(R.id.wenjianxq_imageView2);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.paizhaoxq_download)).setText(fileData.getFileName());
		WebView webView = (WebView) findViewById(R.id.paizhaoxq_webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(fileData.getEvidRecordViewUrl());
	}

	@Override
	public void onClick(View v) {
		// Only the back image finishes the activity; clicks from any other view are ignored.
		if (v.getId() == R.id.wenjianxq_imageView2) {
			finish();
		}
	}
}
