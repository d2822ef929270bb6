/*
 * When started with an "UpdateUrl" extra, downloads that address to update.apk in the app folder
 * on a background thread. It then opens the package installer on the file. Any failure ends in the
 * "Downloadfailed" broadcast, including a missing extra, where new URL fails. Each start stops the
 * service by its own start id once its thread finishes.
 */
package com.pelsabex.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到应用文件夹,完成后打开安装界面;失败时发送 "Downloadfailed" 广播
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String updateUrl = intent == null ? null : intent.getStringExtra("UpdateUrl");
		// The network copy runs off the main thread, where Android does not allow network access.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File apk = download(updateUrl);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK is required when a service, which has no activity task, starts an
					// activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					sendBroadcast(new Intent("Downloadfailed"));
				}
				// stopSelf with this start id stops the service only if no later start has
				// arrived, so a newer request keeps running.
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the service is not recreated and the download is not retried.
		return START_NOT_STICKY;
	}

	private File download(String updateUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(updateUrl).openConnection();
		connection.setConnectTimeout(10 * 1000);
		connection.setReadTimeout(30 * 1000);
		try {
			// Any status other than 200 is thrown, which turns into the failure broadcast.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			// Creates the app folders first so the output file's parent folder exists.
			FileUtil.initDir();
			// Every download writes over the same update.apk.
			File apk = new File(FileUtil.APP_PATH, "update.apk");
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// Closing in finally releases both streams even when the copy throws partway
				// through.
				out.close();
				in.close();
			}
			return apk;
		} finally {
			connection.disconnect();
		}
	}
}
