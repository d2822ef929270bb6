/*
 * Uploads one captured file per start request to an SFTP server, then reports the outcome and
 * registers the file as evidence. A start intent carries a type id from 20 to 23 and its
 * serialized record; upload snapshots that pair and transfers on a new thread using connection
 * settings from shared preferences. Transfer start marks the record uploading (-1). Completion
 * goes through a main-thread handler that broadcasts success, marks the record uploaded (1) and
 * sends a notice to a configured URL on another thread. Failures at any stage mark camera,
 * recording and video records failed (2).
 */
package com.pelsabex.util.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpProgressMonitor;
import com.lidroid.xutils.exception.DbException;
import com.pelsabex.entity.CameraModel;
import com.pelsabex.entity.EvidenceAppFileModel;
import com.pelsabex.entity.EvidenceAppVideoModel;
import com.pelsabex.entity.EvidenceAppVoiceModel;
import com.pelsabex.entity.EvidenceBaseModel;
import com.pelsabex.entity.EvidencePictureModel;
import com.pelsabex.entity.FileManagerModel;
import com.pelsabex.entity.ReCordingModel;
import com.pelsabex.entity.VideoModel;
import com.pelsabex.exception.RenkeException;
import com.pelsabex.service.EvidenceLocalHandleService;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SftpUtil;
import com.pelsabex.util.SharePreferencesUtil;

/**
 * 文件上传服务
 */

public class UploadFileService extends Service {

	/**
	 * Running total of bytes reported by every transfer's progress callbacks; it is shared by all
	 * uploads and never reset.
	 */
	private long count;
	/**
	 * Evidence notice built by the latest success message, read into a local before the notice
	 * thread starts.
	 */
	private EvidenceBaseModel request;
	private SharePreferencesUtil sp;
	public static int type;
	/**
	 * Selects the record kind: 20 camera, 21 recording, 22 video, 23 file manager. The same number
	 * is sent as the evidence category id. Each start replaces it; every upload keeps the value and
	 * the record it was started with.
	 */
	private int id;
	private VideoModel videoModel = null;
	private CameraModel cameraModel = null;
	private ReCordingModel recordingModel = null;
	private FileManagerModel fileManagerModel = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Preferences supply the SFTP host, port, user, password, account and notice URL, so this
		// must exist before any start command.
		sp = new SharePreferencesUtil(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			id = intent.getIntExtra("id", -1);
			// Ids outside 20 to 23, including the -1 default for a missing extra, start no upload.
			if (id == 20) {
				cameraModel = (CameraModel) intent
						.getSerializableExtra("CameraModel");
				upload(cameraModel.getFilePath(), cameraModel.getFileName());
			}
			if (id == 21) {
				recordingModel = (ReCordingModel) intent
						.getSerializableExtra("ReCordingModel");
				upload(recordingModel.getFilePath(),
						recordingModel.getFileName());
			}
			if (id == 22) {
				videoModel = (VideoModel) intent
						.getSerializableExtra("VideoModel");
				upload(videoModel.getFilePath(), videoModel.getFileName());
			}
			if (id == 23) {
				fileManagerModel = (FileManagerModel) intent
						.getSerializableExtra("FileManagerModel");

				upload(fileManagerModel.getFilePath(),
						fileManagerModel.getFileName());
			}
		}
		// The default result keeps the service sticky, so the system may restart it with a null
		// intent, which the check above skips.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 上传失败时将记录标记为失败状态(2)
	 */
	private void Fileupdatedefault(CameraModel cameraModel, ReCordingModel recordingModel, VideoModel videoModel) {
		if (cameraModel !=null) {
			cameraModel.setIsUpdate(2);
			try {
				ImApplication.db.update(cameraModel);
				sendBroadcast(new Intent("paizhaorefsh"));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}
		if (recordingModel != null) {
			recordingModel.setIsUpdate(2);
			try {
				ImApplication.db.update(recordingModel);
				sendBroadcast(new Intent("luyinrefsh"));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}
		if (videoModel != null) {
			videoModel.setIsUpdate(2);
			try {
				ImApplication.db.update(videoModel);
				sendBroadcast(new Intent("shipinrefsh"));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * synchronized covers only the snapshot and the thread start; the transfers themselves run
	 * concurrently on their own threads.
	 */
	private synchronized void upload(final String filePath,
			final String fileName) {
		// 本次上传的类型和记录,之后的上传不会改变它们
		final int id = this.id;
		// Only the record matching the id is kept, so the callbacks below can pick the record by
		// id alone.
		final CameraModel cameraModel = id == 20 ? this.cameraModel : null;
		final ReCordingModel recordingModel = id == 21 ? this.recordingModel : null;
		final VideoModel videoModel = id == 22 ? this.videoModel : null;
		final FileManagerModel fileManagerModel = id == 23 ? this.fileManagerModel : null;
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						SftpUtil sftpUtil = new SftpUtil();
						// A missing or non-numeric FtpPort makes Integer.valueOf throw, which
						// lands in the catch below as an ordinary failure.
						ChannelSftp sftp = sftpUtil.connect(
								sp.get("FtpHost"),
								Integer.valueOf(sp.get("FtpPort")),
								sp.get("FtpUserName"), sp.get("FtpPassword"));
						// OVERWRITE replaces a remote file of the same name; fileName is resolved
						// against the channel's current remote directory.
						sftp.put(filePath, fileName, new SftpProgressMonitor() {
							@Override
							public void init(int op, String src, String dest,
									long max) {
								Log.e("--------------", "开始上传");
								try {
									// Only types 20 to 22 get the uploading mark, and database
									// errors here are logged without stopping the transfer.
									if (id == 20) {
										cameraModel.setIsUpdate(-1);
										ImApplication.db.update(cameraModel);
										sendBroadcast(new Intent("paizhaorefsh"));
									}
									if (id == 21) {
										recordingModel.setIsUpdate(-1);
										ImApplication.db.update(recordingModel);
										sendBroadcast(new Intent(
												"luyinrefsh"));
									}
									if (id == 22) {
										videoModel.setIsUpdate(-1);
										ImApplication.db.update(videoModel);
										sendBroadcast(new Intent(
												"shipinrefsh"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void end() {
								Log.e("--------------", "上传成功");
								// end runs on the upload thread, so the result travels to the
								// handler: what 1 means success, arg1 carries the type and obj the
								// record.
								Message message = handler.obtainMessage();
								message.what = 1;
								message.arg1 = id;
								message.obj = id == 20 ? cameraModel : id == 21 ? recordingModel
										: id == 22 ? videoModel : fileManagerModel;
								handler.sendMessage(message);
							}

							@Override
							public boolean count(long size) {
								count += size;
								Log.e("tag", count + "");
								// Returning true lets the transfer continue; false would cancel
								// it.
								return true;
							}
						}, ChannelSftp.OVERWRITE);
						sftp.quit();
						
						
						Log.i("====", "rrrr");
					} catch (Exception e) {
						// A failure from connect, put or quit marks the record failed and posts
						// what 2, which shows the failure toast.
						Fileupdatedefault(cameraModel, recordingModel, videoModel);
						Message message = handler.obtainMessage();
						message.what = 2;
						handler.sendMessage(message);
						Log.i("====", "dddddd");
					}

				}
			}).start();
		} catch (Exception e) {
			Fileupdatedefault(cameraModel, recordingModel, videoModel);
			e.printStackTrace();
		}

	}

	/**
	 * 上传后的操作
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 本次上传的类型和记录
				final int id = msg.arg1;
				final CameraModel cameraModel = id == 20 ? (CameraModel) msg.obj : null;
				final ReCordingModel recordingModel = id == 21 ? (ReCordingModel) msg.obj : null;
				final VideoModel videoModel = id == 22 ? (VideoModel) msg.obj : null;
				final FileManagerModel fileManagerModel = id == 23 ? (FileManagerModel) msg.obj : null;
				sendBroadcast(new Intent("UploadService"));
				sendBroadcast(new Intent("999"));
				switch (id) {
				case 20:
					if (cameraModel != null) {
						EvidencePictureModel model = new EvidencePictureModel();
						model.setEvidenceCategoryId("20");
						model.setFileName(cameraModel.getFileName());
						model.setUserAccount(sp.get("Account"));
						request = model;
						Log.e("tag", "--------3");
						try {
							cameraModel.setIsUpdate(1);
							ImApplication.db.update(cameraModel);
							sendBroadcast(new Intent("paizhaorefsh"));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				case 21:
					if (recordingModel != null) {
						EvidenceAppVoiceModel model = new EvidenceAppVoiceModel();
						model.setEvidenceCategoryId("21");
						model.setFileName(recordingModel.getFileName());
						model.setUserAccount(sp.get("Account"));
						model.setBeginTime(String.valueOf(recordingModel
								.getStartDate()));
						model.setDuration(String.valueOf(recordingModel
								.getTimeMillis()));
						model.setEndTime(String.valueOf(recordingModel
								.getFinshDate()));
						request = model;
						try {
							recordingModel.setIsUpdate(1);
							ImApplication.db.update(recordingModel);
							sendBroadcast(new Intent("luyinrefsh"));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				case 22:
					if (videoModel != null) {
						EvidenceAppVideoModel model = new EvidenceAppVideoModel();
						model.setEvidenceCategoryId("22");
						model.setFileName(videoModel.getFileName());
						model.setUserAccount(sp.get("Account"));
						model.setBeginTime(String.valueOf(videoModel
								.getStartDate()));
						model.setDuration(String.valueOf(videoModel
								.getTimeMillis()));
						model.setEndTime(String.valueOf(videoModel
								.getFinshDate()));
						request = model;
						try {
							videoModel.setIsUpdate(1);
							ImApplication.db.update(videoModel);
							sendBroadcast(new Intent("shipinrefsh"));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				case 23:
					if (fileManagerModel != null) {
						EvidenceAppFileModel model = new EvidenceAppFileModel();
						// File-manager uploads send a notice but have no uploaded status to set.
						model.setEvidenceCategoryId("23");
						model.setFileName(fileManagerModel.getFileName());
						model.setUserAccount(sp.get("Account"));
						request = model;
					}
					break;
				}
				// The local keeps this message's model for the thread even after the next success
				// message replaces the field.
				final EvidenceBaseModel notice = request;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The network call runs off the main thread; a RenkeException turns
							// the already uploaded record to failed (2).
							EvidenceLocalHandleService.evidHandleNotice(
									sp.get("EvidencesNotifyUrl"), notice);
						} catch (RenkeException e) {
							Fileupdatedefault(cameraModel, recordingModel, videoModel);
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case 2:

				// Failure shows its toast here and sends only the 999 broadcast.
				Toast.makeText(UploadFileService.this, "上传失败",
						Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("999"));
				break;
			}
		};
	};
}
