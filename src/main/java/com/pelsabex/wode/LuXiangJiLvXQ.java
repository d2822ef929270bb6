/*
 * Shows one video record: the WebView loads the EvidRecordViewUrl passed in the intent, and the
 * download label either plays a cached copy or fetches one. The cache path is built from the
 * EvicenceCode extra inside FileUtil.APP_PATH_TAPES, and isInTapesDir confirms that the path stays
 * inside that directory, both before checking for the file and before writing it. start runs
 * httpDownload on a worker thread, which posts JSON and streams the response body to that file. It
 * reports back through the handler: what 999 on success opens SurfaceViewVideoDemoActivity, and
 * what 1 on failure shows a toast.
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

public class LuXiangJiLvXQ extends Activity implements View.OnClickListener {
	/**取证编号*/
	private String EvicenceCode;
	/**视频地址 */
	private String EvidRecordViewUrl;
		private ImageView iv;
		private TextView tvaudiodownload;
		private Intent intent;
		private SharePreferencesUtil sp;
		 private WebView mwView;
		/** 加载对话框 */
		private ProgressDialog pdialog;
		private String filePath;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.luxiang_pq);
			intent=getIntent();
			EvicenceCode=intent.getStringExtra("EvicenceCode");
			EvidRecordViewUrl=intent.getStringExtra("EvidRecordViewUrl");
			sp=new SharePreferencesUtil(this);
			initview();
			
			// Code ABC gives APP_PATH_TAPES/ABC_.3gp; this same path is checked here, written by
			// httpDownload and passed to the player.
			filePath= FileUtil.APP_PATH_TAPES+ "/" + EvicenceCode + "_" + ".3gp";
			Log.e("EvidRecordViewUrl", EvidRecordViewUrl);
			// The label text shows whether that file already exists inside the tapes directory.
			if (isExists(filePath)) {
				tvaudiodownload.setText("点击下载视频(已下载)");
			} else {
				tvaudiodownload.setText("点击下载视频(未下载)");
			}
		}

		private void initview() {
			tvaudiodownload=(TextView) findViewById(R.id.luxiang_download);
			tvaudiodownload.setOnClickListener(this);
			iv=(ImageView) findViewById(R.id.luxiang_imageView2);
			iv.setOnClickListener(this);
			mwView=(WebView) findViewById(R.id.luxiang_webView1);
			WebSettings settings = mwView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setBuiltInZoomControls(true);
			mwView.loadUrl(EvidRecordViewUrl);
		}
		/**
		 * 下载视频
		 * 
		 * @param httpUrl
		 * @param jsonStr
		 * @param context
		 */
		public void httpDownload(String httpUrl, String jsonStr, Context context)
				throws Exception {
			// 下载网络文件
			int bytesum = 0;
			FileOutputStream fs = null;
			// Runs on the worker thread from start. A 302 reply recurses with the Location header
			// and the same JSON. Any failure deletes a partly written file, posts what 1 and
			// rethrows the error wrapped with the URL.
			try {
				// 申请一个URL对象
				URL url = new URL(httpUrl);
				// 打开连接
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// http提交json格式的post请求
				postJson(jsonStr, conn);
				// 获取输入流
				InputStream inStream = conn.getInputStream();
				// 判断是否跳转
				int statusCode = conn.getResponseCode();
				switch (statusCode) {
				case HttpURLConnection.HTTP_OK:
					// The target is checked again right before writing, so an EvicenceCode whose
					// path resolves outside the tapes directory is refused.
					if (!isInTapesDir(new File(filePath))) {
						throw new IOException("文件路径无效:" + filePath);
					}
					fs = new FileOutputStream(filePath);

					// Copies the body in buffer-sized chunks until read returns -1; bytesum is the
					// running total of bytes written.
					byte[] buffer = new byte[1204];
					int byteread = 0;

					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						Log.e("bytesum", bytesum + "");
						fs.write(buffer, 0, byteread);
					}
					fs.close();
					inStream.close();
					Log.e("asd", "asdasda");
					// Success is reported only after the file is closed, so the player opens a
					// complete file.
					Message message = new Message();
					message.what = 999;
					handler.sendMessage(message);
					break;
				case HttpURLConnection.HTTP_MOVED_TEMP:
					String toUrl = conn.getHeaderField("Location");
					httpDownload(toUrl, jsonStr, context);
					break;
				// Any other status throws into the catch below.
				default:
					pdialog.dismiss();
					throw new Exception("http请求状态码:" + statusCode); // 抛出服务异常
				}
			} catch (Exception e) {
				// fs is set only once the file has been opened, so the delete runs only when a
				// file may have been created.
				if (fs != null) {
					new File(filePath).delete();// 下载中断,删除不完整的文件
				}
				pdialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
				throw new Exception("http请求失败:" + httpUrl, e); // 封装异常

			}
		}

		/**
		 * http提交json格式的Post请求
		 * 
		 * @param jsonStr
		 * @param conn
		 * @throws UnsupportedEncodingException
		 * @throws IOException
		 */
		private void postJson(String jsonStr, HttpURLConnection conn)
				throws UnsupportedEncodingException, IOException {
			// Sends jsonStr as a UTF-8 JSON POST body; with an empty or blank string nothing is
			// configured, and the connection keeps its default method and timeouts.
			if (jsonStr == null || jsonStr.trim().length() == 0)
				return;
			// 请求方式
			conn.setRequestMethod("POST");
			// setDoOutput must come before getOutputStream; the timeouts below are 10 s to connect
			// and 30 s per read.
			conn.setDoOutput(true);

			// 连接超时
			conn.setConnectTimeout(10000);

			// 读取响应超时
			conn.setReadTimeout(30000);

			// 允许读入数据
			conn.setDoInput(true);
			// 请求是否使用缓存
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json");
			// 将json字符串转化为字节输出.发送请求参数，即json格式的字符串
			OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(),
					"UTF-8");
			osw.write(jsonStr);
			osw.flush();
			osw.close();
		}

		/**
		 * Any IOException while resolving the path counts as not downloaded.
		 */
		private boolean isExists(String path) {
			File file = new File(path);
			try {
				return isInTapesDir(file) && file.exists();
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Compares canonical paths, so ../ segments and symlinks are resolved first; the added
		 * trailing separator keeps /a/tapes/ from matching /a/tapesX/file.
		 */
		private boolean isInTapesDir(File file) throws IOException {
			String base = new File(FileUtil.APP_PATH_TAPES + "/").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.luxiang_imageView2:
				finish();

				break;
			case R.id.luxiang_download:
				// 判断视频文件是否存在，存在则播放，否则下载视频
				if (isExists(filePath)) {
					// A cached file is played directly; otherwise start downloads it and the 999
					// message plays it.
					Intent intent2=new Intent(LuXiangJiLvXQ.this,SurfaceViewVideoDemoActivity.class);
					intent2.putExtra("viodpath", filePath);
					startActivity(intent2);
				} else {
					start();
				}
				break;
			}
		}

		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// what 999 comes from httpDownload after the file is written; it updates the label
				// and opens the player.
				case 999:
					try {
						pdialog.dismiss();
						tvaudiodownload.setText("点击下载视频(已下载)");// 已经下载的录像
						Intent intent2=new Intent(LuXiangJiLvXQ.this,SurfaceViewVideoDemoActivity.class);
						intent2.putExtra("viodpath", filePath);
						startActivity(intent2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					Toast.makeText(LuXiangJiLvXQ.this, "网络异常", 2).show();
					break;

				}
			}

		};
		private void start() {
			pdialog = ProgressDialog.show(this, null, "Loading...", true,
					true);
			// Token and code are read on the main thread and captured as finals for the worker
			// thread.
			final String Access_Token = sp.get("Access_Token");
			final String EvicenceCode = intent.getStringExtra("EvicenceCode");

			// The download runs off the main thread; the exception httpDownload rethrows is only
			// logged here, since the handler has already been sent what 1.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						LuXiangJiLvXQ.this
								.httpDownload(
										HttpManager.VoiceDownload,
										new JSONObject().put("Access_Token", Access_Token)
												.put("EvidenceCode", EvicenceCode)
												.toString(), LuXiangJiLvXQ.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

}
