/*
 * Shows the version string from ImApplication.VersionNo, closes when the back image is tapped, and
 * places a phone call when the number text is tapped.
 */
package com.pelsabex.wode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.util.ImApplication;

public class Versions extends Activity implements View.OnClickListener{
	private TextView mVersionTextView;
	private ImageView iv;
	private TextView tv_haoma;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versions);
		initview();
	}
	private void initview() {
		iv=(ImageView) findViewById(R.id.imageView2);
		iv.setOnClickListener(this);
		tv_haoma=(TextView) findViewById(R.id.tv_haoma);
		tv_haoma.setOnClickListener(this);
		mVersionTextView = (TextView) findViewById(R.id.textView1);
		mVersionTextView.setText(ImApplication.VersionNo);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView2:
			finish();
			break;
		case R.id.tv_haoma:
			// ACTION_CALL dials immediately without the dialer's confirmation step, which Android
			// allows only when the app holds the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		}
	}
}
