/*
 * Uploads one file per start request over SFTP on a background thread. When the upload ends, the
 * main thread broadcasts "UploadService" and sends a notice naming the file to the notify URL, on
 * another thread. Connection settings, the account and the URL come from the preferences that
 * onCreate opens. A failure in either step posts message 2, which shows a failure toast.
 */
package com.pelsabex.filemanager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpProgressMonitor;
import com.pelsabex.entity.EvidenceAppFileModel;
import com.pelsabex.entity.EvidenceBaseModel;
import com.pelsabex.exception.RenkeException;
import com.pelsabex.service.EvidenceLocalHandleService;
import com.pelsabex.util.ExceptionUtil;
import com.pelsabex.util.SftpUtil;
import com.pelsabex.util.SharePreferencesUtil;

/**
 * 文件管理上传服务
 */
public class FileManagerUploadService extends Service {
	/**
	 * Byte total from the progress monitor; nothing resets it, so it keeps growing across every
	 * upload this instance runs.
	 */
	private long count;

	private SharePreferencesUtil sp;
	private   EvidenceBaseModel request;
	private   String name;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		sp = new SharePreferencesUtil(this);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can receive a null intent, and then nothing is uploaded.
		if (intent != null) {
			String filePath = intent.getStringExtra("filePath");
			String fileName = intent.getStringExtra("fileName");
			Log.e("----tag", "filePath: " + filePath);
			Log.e("----tag", "fileName: " + fileName);
			name=fileName;
			// 上传文件
			upload(filePath, fileName);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	// 1：上传完成，通知服务端；2：提示上传失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 通知上传成功
				sendBroadcast(new Intent("UploadService"));
				// The category id is fixed at "23", and the file name comes from the message
				// posted by the monitor's end callback.
				EvidenceAppFileModel fileRequest = new EvidenceAppFileModel();
				fileRequest.setEvidenceCategoryId("23");
				fileRequest.setFileName((String) msg.obj);
				fileRequest.setUserAccount(sp.get("Account"));
				request=fileRequest;
				// The notice is a network call, so it runs off the main thread and reports failure
				// back through message 2.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EvidenceLocalHandleService.evidHandleNotice(sp.get("EvidencesNotifyUrl"), fileRequest);
						} catch (RenkeException e) {
							handler.sendMessage(handler.obtainMessage(2));
							Log.e("TAG", e.getMessage());
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(2));
							Log.e("TAG", ExceptionUtil.printStack2String(e));
						}
					}
				}).start();
				break;
			case 2:
				Toast.makeText(FileManagerUploadService.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 上传
	 * 
	 */
	private synchronized void upload(final String filePath, final String name) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						SftpUtil sftpUtil = new SftpUtil();
						// A non-numeric FtpPort makes Integer.valueOf throw, which the catch below
						// turns into message 2.
						ChannelSftp sftp = sftpUtil.connect(
								sp.get("FtpHost"),
								Integer.valueOf(sp.get("FtpPort")),
								sp.get("FtpUserName"),
								sp.get("FtpPassword"));
						// OVERWRITE replaces any remote file of the same name.
						sftp.put(filePath, name,
								new SftpProgressMonitor() {
									@Override
									public void init(int op, String src,
											String dest, long max) {
										Log.e("--------------", "开始上传");
									}
									@Override
									public void end() {
										Log.e("--------------", "上传成功");
										Message message = handler.obtainMessage();
										message.what = 1;
										message.obj = name;// 本次上传的文件名
										handler.sendMessage(message);
									}
									@Override
									public boolean count(long count) {
										FileManagerUploadService.this.count += count;
										Log.e("tag", FileManagerUploadService.this.count+"");
										return true;
									}
								}, ChannelSftp.OVERWRITE);
						sftp.quit();
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(2));
						e.printStackTrace();
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
