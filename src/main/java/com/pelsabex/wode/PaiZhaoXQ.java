/*
 * Shows one photo record: it loads the record's view URL into a WebView and downloads the picture
 * to a local file on request. If the file already exists, the download button opens it in
 * ChanKanTP; otherwise start posts the token and evidence code through httpDownload on a worker
 * thread. A finished download posts message 999 so the main thread updates the label and opens the
 * viewer, and a failure posts message 1 for a network-error toast. The file path is fixed in
 * onCreate and shared by the existence check, the download and the viewer.
 */
package com.pelsabex.wode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.main.ChanKanTP;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.SharePreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PaiZhaoXQ extends Activity implements View.OnClickListener {

	private ImageView paizhaoxq_imageView2;
	private SharePreferencesUtil sp;
	private ProgressDialog pdialog;
	private TextView tvaudiodownload;
	/**
	 * Example: evidence code "A1" gives "<tapes folder>/A1_.jpg".
	 */
	private String filePath;
	private String EvicenceCode;
	private String EvidRecordViewUrl;
	/**
	 * Message 999 means the download finished and 1 means it failed. Both are posted from the
	 * download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(PaiZhaoXQ.this, "网络异常", 2).show();
				break;
			case 999:
				try {
					pdialog.dismiss();
					tvaudiodownload.setText("点击下载图片(已下载)");
					Intent intent = new Intent(PaiZhaoXQ.this, ChanKanTP.class);
					intent.putExtra("imagepath", filePath);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		};
	};
	private WebView mwView;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paizhaoxq);
		intent = getIntent();
		EvicenceCode = intent.getStringExtra("EvicenceCode");
		EvidRecordViewUrl = intent.getStringExtra("EvidRecordViewUrl");
		sp = new SharePreferencesUtil(PaiZhaoXQ.this);
		initview();
		// Built before the existence check below and reused by the download. A code containing
		// path parts is stopped by isInTapesFolder before any write.
		filePath = FileUtil.APP_PATH_TAPES + "/" + EvicenceCode + "_" + ".jpg";
		Log.e("EvidRecordViewUrl", EvidRecordViewUrl);
		// 判断图片是否下载过
		if (isExists(filePath)) {
			tvaudiodownload.setText("点击下载图片(已下载)");
		} else {
			tvaudiodownload.setText("点击下载图片(未下载)");
		}
	}

	private void initview() {
		tvaudiodownload = (TextView) findViewById(R.id.paizhaoxq_download);
		tvaudiodownload.setOnClickListener(this);
		paizhaoxq_imageView2 = (ImageView) findViewById(R.id.paizhaoxq_imageView2);
		paizhaoxq_imageView2.setOnClickListener(this);
		mwView = (WebView) findViewById(R.id.paizhaoxq_webView1);
		WebSettings webSettings = mwView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		mwView.loadUrl(EvidRecordViewUrl);
	}

	/**
	 * Sends the JSON body, then branches on status: 200 streams the body to filePath, 302 repeats
	 * the call with the Location URL and the same body, and anything else throws. Every failure
	 * closes the dialog, posts message 1 and rethrows with the URL attached.
	 */
	public void httpDownload(String httpUrl, String jsonStr, Context context)
			throws Exception {
		HttpURLConnection conn = null;
		InputStream inStream = null;
		FileOutputStream fileOutput = null;
		int bytesum = 0;
		try {
			URL url = new URL(httpUrl);
			conn = (HttpURLConnection) url.openConnection();
			postJson(jsonStr, conn);
			inStream = conn.getInputStream();
			int statusCode = conn.getResponseCode();
			switch (statusCode) {

			case HttpURLConnection.HTTP_OK:
				// Refuses to write anywhere outside the tapes folder.
				if (!isInTapesFolder(filePath)) {
					throw new IOException("无效的文件路径:" + filePath);
				}
				fileOutput = new FileOutputStream(filePath);
				// 下载数据的缓冲区
				byte[] buf = new byte[1204];
				while (true) {

					// read returns -1 at end of stream. Only numread bytes of each chunk are
					// written, so the last, shorter chunk is not padded.
					int numread = inStream.read(buf);
					if (numread == -1) {
						break;
					}
					bytesum += numread;

					Log.e("bytesum", bytesum + "");

					fileOutput.write(buf, 0, numread);
				}
				// Closed before message 999 so the viewer opens a complete file.
				fileOutput.close();
				Log.e("asd", "asdasda");
				Message message = new Message();
				message.what = 999;
				handler.sendMessage(message);
				break;
			case HttpURLConnection.HTTP_MOVED_TEMP:
				String toUrl = conn.getHeaderField("Location");
				httpDownload(toUrl, jsonStr, context);
				break;
			default:
				pdialog.dismiss();
				throw new Exception("http请求状态码:" + statusCode);
			}

		} catch (Exception e) {
			// fileOutput is set only once the file has been created, so a failure before that
			// deletes nothing.
			if (fileOutput != null) {
				new File(filePath).delete();// 下载中断,删除不完整的文件
			}
			pdialog.dismiss();
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
			throw new Exception("http请求失败:" + httpUrl, e);
		}
	}

	/**
	 * A null or blank body leaves the connection untouched, with no POST and no timeouts.
	 * Otherwise it sets a 10000 ms connect timeout and a 30000 ms read timeout.
	 */
	private void postJson(String jsonStr, HttpURLConnection conn)
			throws UnsupportedEncodingException, IOException {
		if (jsonStr != null && jsonStr.trim().length() != 0) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStreamWriter osw = new OutputStreamWriter(
					conn.getOutputStream(), "UTF-8");
			osw.write(jsonStr);
			osw.flush();
			osw.close();
		}
	}

	private boolean isExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Compares canonical paths, so "." and ".." are resolved first. A trailing separator is added
	 * to the base, so with base /x/tapes, /x/tapes/A1_.jpg passes while /x/tapesB/A1_.jpg and
	 * /x/tapes/../A1_.jpg fail.
	 */
	private boolean isInTapesFolder(String path) throws IOException {
		String base = new File(FileUtil.APP_PATH_TAPES)
				.getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paizhaoxq_download:
			if (isExists(filePath)) {
				Intent intent = new Intent(this, ChanKanTP.class);
				intent.putExtra("imagepath", filePath);
				startActivity(intent);
			} else {
				start();
			}
			break;
		case R.id.paizhaoxq_imageView2:
			finish();
			break;
		}
	}

	private void start() {
		pdialog = ProgressDialog.show(PaiZhaoXQ.this, null, "Loading...",
				true, true);
		final String Access_Token = sp.get("Access_Token");
		// The evidence code is read again from the launching intent for the request body.
		final String EvicenceCode = intent.getStringExtra("EvicenceCode");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					httpDownload(
							HttpManager.VoiceDownload,
							new JSONObject().put("Access_Token", Access_Token)
									.put("EvidenceCode", EvicenceCode).toString(),
							PaiZhaoXQ.this);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}).start();
	}
}
