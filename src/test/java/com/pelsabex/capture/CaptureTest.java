/*
 * End-to-end tests of evidence capture and upload. Each test logs in through Waits.mainActivity,
 * sets up the device with device(), and notes how many records the server holds for a category
 * through evidence(). It then drives a capture screen, answers its dialogs, and checks the rows
 * saved in ImApplication.db. Finally it runs the upload service the screen started by hand and
 * polls until the server count and the row's isUpdate flag change. Photo, audio, video and file
 * tests use categories "20", "21", "22" and "23". Failed uploads are provoked by storing a wrong
 * FtpPassword in the prefs.
 */
package com.pelsabex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.pelsabex.entity.ReCordingModel;
import com.pelsabex.entity.VideoModel;
import com.brinolin.shangchuan.BrinoLin;
import com.pelsabex.entity.FileManagerModel;
import com.pelsabex.filemanager.FileManager;
import com.pelsabex.filemanager.FileManagerActivity;
import com.pelsabex.filemanager.FileManagerBean;
import com.pelsabex.filemanager.FileManagerUploadService;
import com.pelsabex.main.ChanKanTP;
import com.pelsabex.main.LuYinZhuYe;
import com.pelsabex.main.ShiPinZhuYe;
import com.pelsabex.wode.FileData;
import com.pelsabex.wode.FileJiLu;
import com.pelsabex.wode.SurfaceViewVideoDemoActivity;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import com.baidu.location.LocationClient;
import com.pelsabex.R;
import com.pelsabex.Waits;
import com.pelsabex.entity.CameraModel;
import com.pelsabex.main.PaiZhaoZhuYe;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.ui.UploadFileService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Evidence capture and upload: photo, audio, video and files, with the device played by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/** The device: its storage mounted, and a location fix with an address for the location stand-in. */
	static void device(String addressLine) {
		// Storage is reported as mounted so the screens can write their capture files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		// A fresh last-known GPS fix gives the app a location without waiting for updates.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, addressLine);
		try {
			// The geocoder is read reflectively from the LocationClient held in
			// ImApplication.mLocationClient. setFromLocation makes every reverse lookup return the
			// given address line, which the tests then expect in the "location" pref and in each
			// row's getAdress.
			Field geocoder = LocationClient.class.getDeclaredField("geocoder");
			geocoder.setAccessible(true);
			shadowOf((Geocoder) geocoder.get(ImApplication.mLocationClient)).setFromLocation(Collections.singletonList(address));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Asks the server for the user's evidence of a category through the app's HttpUtil. */
	static JSONArray evidence(String category) throws Exception {
		// The request uses the token that login stored and asks for at most 10 records from index
		// 0. Counts from evidence therefore stop at 10, and a before + 1 check holds only while
		// the category has fewer than 10 records.
		JSONObject request = new JSONObject().put("Access_Token", Waits.prefs().get("Access_Token"))
				.put("CategoryId", category).put("StartIndex", 0).put("Length", 10);
		return new JSONObject(ImApplication.getHttpClient().getString(HttpManager.AppEvidList, request)).getJSONArray("Data");
	}

	static File jpeg() throws Exception {
		// Each call overwrites the same cache file with a 64x48 red JPEG at quality 90.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	@Test
	public void photoIsSavedWithTheLocationAndUploaded() throws Exception {
		Waits.mainActivity();
		device("北京市东城区");
		int before = evidence("20").length();
		PaiZhaoZhuYe screen = Robolectric.buildActivity(PaiZhaoZhuYe.class).setup().get();
		// Opening the screen is enough for the geocoded address to land in the prefs, before
		// anything is captured.
		assertEquals("北京市东城区", Waits.prefs().get("location"));

		screen.findViewById(R.id.paizhaozhuye).performClick();
		// The tap starts the camera for a result; the test answers it with the JPEG's file Uri as
		// the data.
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Answering yes saves the photo and starts an upload; answering no saves only, as the next
		// test checks.
		dialog.findViewById(R.id.tv_mydialog_yes).performClick();

		List<CameraModel> rows = ImApplication.db.findAll(CameraModel.class);
		assertEquals(1, rows.size());
		CameraModel row = rows.get(0);
		// The saved file goes into APP_PATH_LOGS with the logged-in account as its name prefix.
		assertTrue(row.getFilePath().startsWith(FileUtil.APP_PATH_LOGS + "/13800000001_"));
		assertTrue(row.getFileName().endsWith(".jpg"));
		assertEquals("北京市东城区", row.getAdress());

		Intent upload = shadowOf(screen).getNextStartedService();
		assertEquals(UploadFileService.class.getName(), upload.getComponent().getClassName());
		// startCommand(0, 1) runs onStartCommand with startId 1 on a freshly created service.
		Robolectric.buildService(UploadFileService.class, upload).create().startCommand(0, 1);
		// isUpdate 1 marks a row as uploaded, and the server list must have grown by one.
		Waits.until("uploaded", () -> ImApplication.db.findById(CameraModel.class, row.getId()).getIsUpdate() == 1 && evidence("20").length() == before + 1);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks the given button on the most recently shown dialog.
	 */
	static Dialog answerDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		return dialog;
	}

	/**
	 * Types the new name into the latest dialog's text field and confirms it.
	 */
	static void rename(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_mydialog)).setText(name);
		dialog.findViewById(R.id.tv_mydialog_yes).performClick();
	}

	/**
	 * Runs the upload in whichever service class the intent's component names.
	 */
	static void run(Intent upload) {
		if (upload.getComponent().getClassName().equals(FileManagerUploadService.class.getName())) {
			Robolectric.buildService(FileManagerUploadService.class, upload).create().startCommand(0, 1);
		} else {
			Robolectric.buildService(UploadFileService.class, upload).create().startCommand(0, 1);
		}
	}

	@Test
	public void photoListSearchPopupAndFailedUpload() throws Exception {
		Waits.mainActivity();
		device("北京市东城区");
		int before = evidence("20").length();
		PaiZhaoZhuYe screen = Robolectric.buildActivity(PaiZhaoZhuYe.class).setup().get();
		Bitmap thumbnail = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 2; i++) {
			screen.findViewById(R.id.paizhaozhuye).performClick();
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					i == 0 ? new Intent().setData(Uri.fromFile(jpeg())) : new Intent().putExtra("data", thumbnail)); // 第二次相机只返回缩略图
			answerDialog(R.id.tv_mydialog_no);
			// The 2 ms pause makes the second capture happen at a later millisecond than the
			// first.
			Thread.sleep(2);
		}
		assertEquals(2, ImApplication.db.findAll(CameraModel.class).size());
		// Answering no for both captures started no upload.
		assertEquals(null, shadowOf(screen).getNextStartedService());
		ListView list = (ListView) screen.findViewById(R.id.personslist);
		// Ordered by id descending, so index 0 is the thumbnail capture and index 1, named second,
		// is the first photo.
		List<CameraModel> newestFirst = ImApplication.db.findAll(Selector.from(CameraModel.class).orderBy("id", true));
		CameraModel second = newestFirst.get(1);
		// The newest file is 32 pixels wide, so the thumbnail bitmap itself was written to disk.
		assertEquals(32, BitmapFactory.decodeFile(newestFirst.get(0).getFilePath()).getWidth());

		// The list shows newest first, so row 1 is the first photo, the one held in second.
		Waits.tapRow(list, 1); // 编辑
		Waits.tapPopup(R.id.bianji);
		rename("会议");
		((EditText) screen.findViewById(R.id.etserch)).setText("会");
		// The search keeps only the rows whose file name contains the typed text.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("会议.jpg", ((CameraModel) list.getAdapter().getItem(0)).getFileName());

		Waits.tapRow(list, 0); // 搜索后唯一一行的查看
		Waits.tapPopup(R.id.chakan);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChanKanTP.class.getName(), view.getComponent().getClassName());
		// The viewer gets the original file path: renaming changed only the stored file name.
		assertEquals(second.getFilePath(), view.getStringExtra("imagepath"));
		((EditText) screen.findViewById(R.id.etserch)).setText("");

		Map<String, String> wrong = new HashMap<String, String>();
		wrong.put("FtpPassword", "wrong");
		// With a wrong FtpPassword stored, the next upload fails.
		Waits.prefs().add(wrong);
		Waits.tapRow(list, 1); // 存证, 然后在上传结束前再次存证
		Waits.tapPopup(R.id.cunzheng);
		// The upload intent is taken but not run, so a second 存证 arrives while the first is still
		// pending and is refused with the toast checked below.
		Intent upload = shadowOf(screen).getNextStartedService();
		Waits.tapRow(list, 0);
		Waits.tapPopup(R.id.cunzheng);
		assertEquals("稍后 上传", ShadowToast.getTextOfLatestToast());
		run(upload);
		Waits.until("failed upload", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		// isUpdate 2 marks a failed upload, and the server count is unchanged.
		assertEquals(2, ImApplication.db.findById(CameraModel.class, second.getId()).getIsUpdate());
		assertEquals(before, evidence("20").length());

		((EditText) screen.findViewById(R.id.etserch)).setText("会");
		Waits.tapRow(list, 0); // 搜索后唯一一行的删除
		Waits.tapPopup(R.id.shanchu);
		// Deleting the searched row removes the renamed photo; the row left is the thumbnail
		// capture.
		assertEquals(newestFirst.get(0).getId(), ImApplication.db.findAll(CameraModel.class).get(0).getId());
		assertEquals(1, ImApplication.db.findAll(CameraModel.class).size());
		assertTrue(!new File(second.getFilePath()).exists());
	}

	@Test
	public void audioIsRecordedTimedSavedAndUploaded() throws Exception {
		Waits.mainActivity();
		device("上海市黄浦区");
		int before = evidence("21").length();
		LuYinZhuYe unplayed = Robolectric.buildActivity(LuYinZhuYe.class).setup().get();
		// With ASSERT behaviour, a call the idle player does not allow fails. Finishing this
		// screen without ever playing therefore checks that its teardown makes no such call.
		Waits.player(unplayed).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // 空闲的播放器不能stop
		unplayed.finish(); // 没有播放过就离开
		LuYinZhuYe screen = Robolectric.buildActivity(LuYinZhuYe.class).setup().get();
		screen.findViewById(R.id.iv_luyin_recording).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_luyin_isRecording).getVisibility());
		// The private filepath field is read reflectively to find where the recording is written.
		Field path = LuYinZhuYe.class.getDeclaredField("filepath");
		path.setAccessible(true);
		File file = new File((String) path.get(screen));
		assertTrue(file.getPath().startsWith(FileUtil.APP_PATH_LOGS + "/13800000001_") && file.getPath().endsWith(".amr"));
		Files.write(file.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 }); // 麦克风写入的录音
		// Every source is now reported as 2000 ms long; the play dialog later shows this as
		// "00:02".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The recording timer must reach one second, which the later getTimeMillis check relies
		// on.
		Waits.until("timer", () -> ((TextView) screen.findViewById(R.id.tv_luyin_time)).getText().toString().equals("00:00:01"));
		screen.findViewById(R.id.iv_luyin_recording).performClick();
		answerDialog(R.id.tv_mydialog_yes);

		ReCordingModel row = ImApplication.db.findAll(ReCordingModel.class).get(0);
		assertEquals(file.getName(), row.getFileName());
		assertEquals("上海市黄浦区", row.getAdress());
		// The saved duration is at least 1, and the end time is not before the start time.
		assertTrue(row.getTimeMillis() >= 1 && row.getFinshDate() >= row.getStartDate());
		run(shadowOf(screen).getNextStartedService());
		Waits.until("uploaded", () -> evidence("21").length() == before + 1);
		// BeginTime comes back as a date followed by a time.
		assertTrue(evidence("21").getJSONObject(0).getString("BeginTime").matches("\\d{4}-\\d\\d-\\d\\d .*"));
		Waits.until("marked", () -> ImApplication.db.findById(ReCordingModel.class, row.getId()).getIsUpdate() == 1);
		screen.findViewById(R.id.iv_luyin_recording).performClick(); // 第二段录音,排在最前
		Files.write(new File((String) path.get(screen)).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		screen.findViewById(R.id.iv_luyin_recording).performClick();
		answerDialog(R.id.tv_mydialog_no);
		((EditText) screen.findViewById(R.id.etserch)).setText(row.getFileName());

		ListView list = (ListView) screen.findViewById(R.id.lv_luyin_recordDate);
		assertEquals(1, list.getAdapter().getCount());
		Waits.tapRow(list, 0);
		Waits.tapPopup(R.id.chakan);
		Dialog player = ShadowDialog.getLatestDialog();
		// A 2000 ms duration is shown as minutes and seconds, "00:02".
		assertEquals("00:02", ((TextView) player.findViewById(R.id.tvDurationPlay)).getText().toString());
		player.cancel();
		Waits.tapRow(list, 0);
		Waits.tapPopup(R.id.bianji);
		rename("访谈");
		assertEquals("访谈.amr", ImApplication.db.findById(ReCordingModel.class, row.getId()).getFileName());
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // 设备不在UTC时区
		// 400000 ms is 6 min 40 s, shown as "00:06:40". Under Asia/Shanghai, a formatter that
		// applied the zone offset would show eight hours more, so the check proves the duration is
		// formatted without a time zone.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400000, 0));
		try {
			Waits.tapRow(list, 0);
			Waits.tapPopup(R.id.chakan);
			assertEquals("00:06:40", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDurationPlay)).getText().toString());
		} finally {
			// The default zone is restored even if the check fails, so other tests run in their
			// usual zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void uploadsOfTwoKindsAtOnceMarkTheirOwnRecords() throws Exception {
		Waits.mainActivity();
		device("北京市东城区");
		int photosBefore = evidence("20").length();
		int recordingsBefore = evidence("21").length();
		PaiZhaoZhuYe photos = Robolectric.buildActivity(PaiZhaoZhuYe.class).setup().get();
		photos.findViewById(R.id.paizhaozhuye).performClick();
		shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg())));
		answerDialog(R.id.tv_mydialog_yes);
		Intent photoUpload = shadowOf(photos).getNextStartedService();
		LuYinZhuYe audio = Robolectric.buildActivity(LuYinZhuYe.class).setup().get();
		audio.findViewById(R.id.iv_luyin_recording).performClick();
		Field path = LuYinZhuYe.class.getDeclaredField("filepath");
		path.setAccessible(true);
		Files.write(new File((String) path.get(audio)).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		audio.findViewById(R.id.iv_luyin_recording).performClick();
		answerDialog(R.id.tv_mydialog_yes);
		CameraModel photo = ImApplication.db.findAll(CameraModel.class).get(0);
		// Each table holds one row after a single save, so index 0 is the record this test just
		// made.
		ReCordingModel recording = ImApplication.db.findAll(ReCordingModel.class).get(0);

		Intent recordingUpload = shadowOf(audio).getNextStartedService();
		// One UploadFileService instance receives both intents; the recording arrives with startId
		// 2 before the photo upload has finished.
		UploadFileService service = Robolectric.buildService(UploadFileService.class, photoUpload).create().startCommand(0, 1).get();
		service.onStartCommand(recordingUpload, 0, 2); // 照片还在上传时开始上传录音
		// Both server lists must grow by one, and each row must be marked by its own upload.
		Waits.until("both uploaded", () -> evidence("20").length() == photosBefore + 1 && evidence("21").length() == recordingsBefore + 1
				&& ImApplication.db.findById(CameraModel.class, photo.getId()).getIsUpdate() == 1
				&& ImApplication.db.findById(ReCordingModel.class, recording.getId()).getIsUpdate() == 1);

		Map<String, String> wrong = new HashMap<String, String>();
		wrong.put("FtpPassword", "wrong");
		Waits.prefs().add(wrong);
		// The recording is uploaded again with the wrong password. Only its row may turn to 2,
		// while the photo row stays 1.
		service.onStartCommand(recordingUpload, 0, 3); // 录音再次上传失败
		Waits.until("failed upload", () -> ImApplication.db.findById(ReCordingModel.class, recording.getId()).getIsUpdate() == 2);
		assertEquals(1, ImApplication.db.findById(CameraModel.class, photo.getId()).getIsUpdate());
	}

	@Test
	public void videoIsCopiedSavedPlayedAndUploaded() throws Exception {
		Waits.mainActivity();
		device("广州市天河区");
		int before = evidence("22").length();
		ActivityController<ShiPinZhuYe> videos = Robolectric.buildActivity(ShiPinZhuYe.class).setup();
		ShiPinZhuYe screen = videos.get();
		screen.findViewById(R.id.luxiangzhuye).performClick();
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The screen is stopped while the camera app is in front, and the device location changes
		// before the screen comes back.
		videos.pause().stop(); // 相机在前台,用户走到了别处
		device("广州市越秀区");
		videos.restart().resume();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.3gp");
		// A 12-byte clip with a 3gp-style header; the copy is later checked to be exactly 12 bytes
		// long.
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4' });
		File copy = new File(FileUtil.APP_PATH_LOGS); // the app copies the clip here
		// The duration reported for the clip, 3000 ms, is stored in the row as getTimeMillis.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		answerDialog(R.id.tv_mydialog_yes);

		VideoModel row = ImApplication.db.findAll(VideoModel.class).get(0);
		assertTrue(row.getFilePath().startsWith(copy.getPath() + "/13800000001_") && row.getFileName().endsWith(".3gp"));
		assertEquals(12, new File(row.getFilePath()).length());
		assertEquals(3000, row.getTimeMillis());
		// The row carries the address set while the screen was stopped, so the location is read
		// after the camera returns, not when it was launched.
		assertEquals("广州市越秀区", row.getAdress());
		run(shadowOf(screen).getNextStartedService());
		Waits.until("uploaded", () -> evidence("22").length() == before + 1);
		// The 2 ms pause makes the second clip happen at a later millisecond than the first.
		Thread.sleep(2);
		screen.findViewById(R.id.luxiangzhuye).performClick(); // 第二段录像,排在最前
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		answerDialog(R.id.tv_mydialog_no);
		((EditText) screen.findViewById(R.id.etserch)).setText(row.getFileName());

		ListView list = (ListView) screen.findViewById(R.id.lu_personslist);
		assertEquals(1, list.getAdapter().getCount());
		Waits.tapRow(list, 0);
		Waits.tapPopup(R.id.chakan);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(SurfaceViewVideoDemoActivity.class.getName(), play.getComponent().getClassName());
		// The player screen receives the copied file's path under "viodpath".
		assertEquals(row.getFilePath(), play.getStringExtra("viodpath"));
	}

	@Test
	public void filesAreBrowsedChosenUploadedAndManaged() throws Exception {
		Waits.mainActivity();
		int before = evidence("23").length();
		// The file browser starts in /sdcard. madeSdcard records whether this test created the
		// folder, so the cleanup removes it only in that case.
		File sdcard = new File("/sdcard"); // the device folder the browser starts in
		boolean madeSdcard = sdcard.mkdirs();
		// A nanoTime suffix gives each run its own folder.
		File folder = new File(sdcard, "pelsabex-" + System.nanoTime());
		// The extension is upper case here; the rename later produces "协议.pdf" in lower case.
		File doc = new File(folder, "合同.PDF");
		File memo = new File(folder, "memo.txt");
		File log = new File(FileUtil.APP_PATH_LOGS, "13800000001_" + System.nanoTime() + ".jpg");
		new File(folder, "sub").mkdirs();
		Files.write(doc.toPath(), "contract".getBytes("UTF-8"));
		Files.write(memo.toPath(), "memo".getBytes("UTF-8"));
		try {
			ActivityController<FileManagerActivity> filesScreen = Robolectric.buildActivity(FileManagerActivity.class).setup();
			FileManagerActivity files = filesScreen.get();
			// With no file rows saved, the screen shows its no-data view.
			assertEquals(View.VISIBLE, files.findViewById(R.id.tv_wenjiannodata).getVisibility());
			files.findViewById(R.id.iv_openFiles).performClick();
			assertEquals(FileManager.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
			// The app folder is created before the test file is written into it.
			FileUtil.initDir();
			Files.write(log.toPath(), new byte[] { 1 }); // 应用文件夹里的一个文件
			BrinoLin brinoLin = Robolectric.buildActivity(BrinoLin.class).setup().get();
			// BrinoLin lists exactly as many entries as FileUtil.getFileInfo returns for the app
			// folder.
			assertEquals(FileUtil.getFileInfo(FileUtil.APP_PATH_LOGS).length, ((ListView) brinoLin.findViewById(R.id.list)).getAdapter().getCount());
			brinoLin.findViewById(R.id.wjshangchuan).performClick();
			assertEquals(FileManager.class.getName(), shadowOf(brinoLin).getNextStartedActivity().getComponent().getClassName());

			FileManager browser = Robolectric.buildActivity(FileManager.class).setup().get();
			ListView entries = (ListView) browser.findViewById(R.id.lv_filemanager);
			int position = 0;
			// Scans the browser's entries for the test folder's position.
			while (!((FileManagerBean) entries.getAdapter().getItem(position)).getFile().equals(folder)) {
				position++;
			}
			Waits.tapRow(entries, position);
			assertEquals("手机/" + folder.getName(), ((TextView) browser.findViewById(R.id.tv_pathname)).getText().toString());
			// Inside the folder, the subfolder is listed first, so rows 1 and 2 are the two files
			// being chosen.
			assertEquals("sub", ((FileManagerBean) entries.getAdapter().getItem(0)).getFile().getName());
			Waits.tapRow(entries, 1);
			Waits.tapRow(entries, 2);
			// The checkbox of row 1, built fresh by getView, reflects that the tap chose it.
			assertTrue(((CheckBox) entries.getAdapter().getView(1, null, entries).findViewById(R.id.cb_ischoose)).isChecked());
			browser.findViewById(R.id.tv_filemanager_update).performClick();
			// Draining the main looper delivers what the update tap posted, after which the
			// already-open FileManagerActivity shows both chosen files.
			shadowOf(Looper.getMainLooper()).idle();
			// Index 1 of the saved rows is the PDF, which later steps rename and delete.
			FileManagerModel row = ImApplication.db.findAll(FileManagerModel.class).get(1);
			assertEquals(doc.getAbsolutePath(), row.getFilePath());
			assertEquals(View.VISIBLE, files.findViewById(R.id.lv_files).getVisibility());
			assertEquals(2, ((ListView) files.findViewById(R.id.lv_files)).getAdapter().getCount());
			// The browser started one UploadFileService intent per chosen file, and both go to the
			// same service instance.
			UploadFileService service = Robolectric.buildService(UploadFileService.class, shadowOf(browser).getNextStartedService()).create().startCommand(0, 1).get();
			service.onStartCommand(shadowOf(browser).getNextStartedService(), 0, 2); // 同一服务收到第二个文件
			Waits.until("uploaded", () -> evidence("23").length() == before + 2);
			Set<String> chosen = new HashSet<String>(Arrays.asList("memo.txt", "合同.PDF"));
			assertEquals(chosen, new HashSet<String>(Arrays.asList(evidence("23").getJSONObject(0).getString("FileName"),
					evidence("23").getJSONObject(1).getString("FileName"))));
			ListView records = (ListView) Robolectric.buildActivity(FileJiLu.class).setup().get().findViewById(R.id.lv_list);
			Waits.until("file records", () -> records.getAdapter() != null && records.getAdapter().getCount() >= 2 + 2);
			// Rows 1 and 2 of the record list hold the two chosen files, in either order.
			assertEquals(chosen, new HashSet<String>(Arrays.asList(((FileData) records.getItemAtPosition(1)).getFileName(),
					((FileData) records.getItemAtPosition(2)).getFileName())));

			// startUploadService goes through FileManagerUploadService, and its second intent is
			// fed in before the first upload ends.
			files.startUploadService(doc.getAbsolutePath(), doc.getName());
			files.startUploadService(memo.getAbsolutePath(), memo.getName());
			Intent fileUpload = shadowOf(files).getNextStartedService();
			assertEquals(FileManagerUploadService.class.getName(), fileUpload.getComponent().getClassName());
			FileManagerUploadService uploads = Robolectric.buildService(FileManagerUploadService.class, fileUpload).create().startCommand(0, 1).get();
			uploads.onStartCommand(shadowOf(files).getNextStartedService(), 0, 2); // 第一个上传结束前开始第二个
			// These two uploads bring the total to four new records in category "23".
			Waits.until("uploaded by startUploadService", () -> evidence("23").length() == before + 4);
			assertEquals(chosen, new HashSet<String>(Arrays.asList(evidence("23").getJSONObject(0).getString("FileName"),
					evidence("23").getJSONObject(1).getString("FileName"))));

			ListView list = (ListView) files.findViewById(R.id.lv_files);
			Waits.tapRow(list, 0);
			Waits.tapPopup(R.id.chakan);
			Intent view = shadowOf(files).getNextStartedActivity();
			// The view intent carries the file Uri, with MIME type application/pdf derived from
			// the upper-case ".PDF" extension.
			assertEquals(Uri.fromFile(doc), view.getData());
			assertEquals("application/pdf", view.getType());
			Waits.tapRow(list, 0);
			Waits.tapPopup(R.id.bianji);
			rename("协议");
			File renamed = new File(folder, "协议.pdf");
			// The rename happens on disk, lower-casing the extension, and the saved row's path
			// follows the new file.
			assertTrue(renamed.exists() && !doc.exists());
			assertEquals(renamed.getAbsolutePath(), ImApplication.db.findById(FileManagerModel.class, row.getId()).getFilePath());
			Waits.tapRow(list, 0);
			Waits.tapPopup(R.id.shanchu);
			// Deleting removes both the file and its row, leaving the memo row only.
			assertTrue(!renamed.exists());
			assertEquals(1, ImApplication.db.findAll(FileManagerModel.class).size());

			// The first back key returns to the root, labelled "手机"; the second finishes the
			// browser.
			browser.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("手机", ((TextView) browser.findViewById(R.id.tv_pathname)).getText().toString());
			browser.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(browser.isFinishing());
			filesScreen.pause().stop().destroy();
			// Destroying the files screen unregisters its "refresh" receiver.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("refresh")).isEmpty());
		} finally {
			// Children are deleted before the folder, because File.delete fails on a folder that
			// still has entries.
			for (File f : new File[] { doc, memo, log, new File(folder, "协议.pdf"), new File(folder, "sub"), folder }) {
				f.delete();
			}
			if (madeSdcard) {
				sdcard.delete();
			}
		}
	}
}
