/*
 * Robolectric tests that drive the evidence record lists, their detail and download screens, and
 * the call-recording list against the backend whose URLs and credentials come from Waits.prefs().
 * Helpers seed server data first: upload puts files over SFTP and posts one notice per file, and
 * call registers calls. expire makes the next request take the screen's token-refresh path. Static
 * HttpManager URLs are shared by every screen and test, so each swap to an unreachable or wrong
 * endpoint is undone in a finally block. Waits.until polls until an asynchronous condition holds.
 */
package com.pelsabex.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jcraft.jsch.ChannelSftp;
import com.pelsabex.R;
import com.pelsabex.Waits;
import com.pelsabex.entity.EvidenceAppFileModel;
import com.pelsabex.entity.EvidenceAppVideoModel;
import com.pelsabex.entity.EvidenceAppVoiceModel;
import com.pelsabex.entity.EvidenceBaseModel;
import com.pelsabex.entity.EvidencePictureModel;
import com.pelsabex.luyin.CordingLu;
import com.pelsabex.luyin.SoundRecord;
import com.pelsabex.main.ChanKanTP;
import com.pelsabex.service.EvidenceLocalHandleService;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SftpUtil;
import com.pelsabex.util.ui.CustomListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The evidence records, their details and downloads, and the call recordings (user 13700000003). */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/** Uploads evidence the way the app's upload services do: SFTP put, then the signed notice. */
	static void upload(String category, int count) throws Exception {
		// One SFTP session serves the whole batch; Integer.parseInt throws NumberFormatException
		// if the FtpPort pref is missing or not numeric.
		ChannelSftp sftp = new SftpUtil().connect(Waits.prefs().get("FtpHost"), Integer.parseInt(Waits.prefs().get("FtpPort")),
				Waits.prefs().get("FtpUserName"), Waits.prefs().get("FtpPassword"));
		for (int i = 0; i < count; i++) {
			// The nanoTime suffix makes every name distinct, even within one loop and across runs,
			// so no upload overwrites an earlier one on the server.
			String name = "13700000003_" + category + "_" + System.nanoTime() + ".dat";
			sftp.put(new ByteArrayInputStream(("evidence " + i).getBytes("UTF-8")), name);
			// "20" selects EvidencePictureModel, "21" EvidenceAppVoiceModel, "22"
			// EvidenceAppVideoModel, and any other value, such as "23", EvidenceAppFileModel.
			EvidenceBaseModel model = category.equals("20") ? new EvidencePictureModel()
					: category.equals("21") ? new EvidenceAppVoiceModel() : category.equals("22") ? new EvidenceAppVideoModel() : new EvidenceAppFileModel();
			model.setEvidenceCategoryId(category);
			model.setFileName(name);
			model.setUserAccount("13700000003");
			// The notice is sent only after the put has succeeded. The tests rely on it for each
			// file to be counted in the record lists.
			EvidenceLocalHandleService.evidHandleNotice(Waits.prefs().get("EvidencesNotifyUrl"), model);
		}
		// quit runs only after all count files are sent; an exception inside the loop leaves the
		// session open.
		sftp.quit();
	}

	/**
	 * Each call gets a distinct called number, "1390000" followed by 1000+i. For example, i=5
	 * gives 13900001005, which the filter test searches for, while 13900001009 is never made when
	 * count is 9.
	 */
	static void call(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			ImApplication.getHttpClient().getString(Waits.prefs().get("DefaultPnoesVoiceUri"),
					new JSONObject().put("CallingNumber", "13700000003").put("CalledNumber", "1390000" + (1000 + i)));
		}
	}

	/**
	 * setup runs create, start and resume, so views and the first requests are in place on return;
	 * a null intent is accepted.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Merges a bogus Access_Token into the stored prefs, so the next authenticated request is
	 * refused and the screen must refresh the token before data loads.
	 */
	static void expire() {
		Map<String, String> expired = new HashMap<String, String>();
		expired.put("Access_Token", "expired-token");
		Waits.prefs().add(expired);
	}

	/** Pulls to refresh with the network down: the dialog closes and the rows stay. */
	static void refreshWithoutNetwork(Activity records) {
		CustomListView rows = (CustomListView) records.findViewById(R.id.lv_list);
		String url = HttpManager.AppEvidList;
		// Port 1 on this host cannot be reached, so the refresh request fails; the URL is put back
		// in finally because later steps and tests read the same static field.
		HttpManager.AppEvidList = "https://www.service.example:1/AppService/Evidence/AppEvidList";
		try {
			((CustomListView.OnRefreshListener) records).onRefresh();
			// The latest dialog is the loading dialog the refresh opened; the wait passes once a
			// failure has dismissed it.
			Waits.until("no network", () -> !ShadowDialog.getLatestDialog().isShowing());
			// A failed refresh must not hide the list or switch it to an empty view.
			assertEquals(View.VISIBLE, rows.getVisibility());
		} finally {
			HttpManager.AppEvidList = url;
		}
	}

	/** A download server whose connection drops after the first bytes. */
	static HttpServer cutOff() throws Exception {
		// Port 0 lets the OS pick a free port, which the caller reads back through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			// A response length of 0 makes the server send a chunked body with no declared size,
			// so the client cannot tell from the headers that the body will be short.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[1000]);
			exchange.getResponseBody().flush();
			// Throwing after 1000 zero bytes aborts the exchange, so the client's read fails
			// partway through the body.
			throw new java.io.IOException("连接中断");
		});
		server.start();
		return server;
	}

	/**
	 * Each detail screen's download hits a server that drops mid-body; the screen must show "网络异常"
	 * and must leave no partial file named code + "_" + extension.
	 */
	@Test
	public void downloadsCutOffMidwayLeaveNoFile() throws Exception {
		Waits.mainActivity("13700000003", "111111");
		// Mounted external storage lets FileUtil.initDir create APP_PATH_TAPES, where downloads
		// are written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil.initDir();
		// Each row holds the detail activity, its download view id and the extension of the saved
		// file.
		Object[][] screens = { { PaiZhaoXQ.class, R.id.paizhaoxq_download, ".jpg" }, { LuYinJiLuXQ.class, R.id.luyin_download, ".amr" },
				{ LuXiangJiLvXQ.class, R.id.luxiang_download, ".3gp" } };
		// All three screens read HttpManager.VoiceDownload, so one static swap redirects every
		// download.
		String url = HttpManager.VoiceDownload;
		try {
			for (Object[] screen : screens) {
				HttpServer server = cutOff();
				HttpManager.VoiceDownload = "http://localhost:" + server.getAddress().getPort() + "/AppService/Evidence/VoiceDownload";
				// A fresh code guarantees that no earlier file has the checked name, so the exists
				// check reflects this run only.
				String code = "EV-cut-" + System.nanoTime();
				@SuppressWarnings("unchecked")
				Activity xq = open((Class<? extends Activity>) screen[0], new Intent().putExtra("EvicenceCode", code).putExtra("EvidRecordViewUrl", "x"));
				xq.findViewById((Integer) screen[1]).performClick();
				Waits.until("network error", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
				// Clearing the toast stops the next iteration's wait from passing on this one.
				ShadowToast.reset();
				assertTrue(!new File(FileUtil.APP_PATH_TAPES, code + "_" + screen[2]).exists());
				server.stop(0);
			}
		} finally {
			HttpManager.VoiceDownload = url;
		}
	}

	@Test
	public void recordListsPageRefreshAndOpenDetails() throws Exception {
		Waits.mainActivity("13700000003", "111111");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil.initDir();
		// Opened before any upload, so the list shows the ll_nosound empty layout instead of rows.
		PaiZhaoJiLv empty = open(PaiZhaoJiLv.class, null);
		Waits.until("empty list", () -> empty.findViewById(R.id.ll_nosound).getVisibility() == View.VISIBLE);
		assertEquals("拍照记录", ((TextView) empty.findViewById(R.id.tv)).getText().toString());

		upload("20", 11);
		PaiZhaoJiLv photos = open(PaiZhaoJiLv.class, null);
		CustomListView list = (CustomListView) photos.findViewById(R.id.lv_list);
		// The count is data rows plus 2 non-data entries; the page size is 10, so 11 uploads
		// arrive as 10 rows and then 1.
		Waits.until("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
		// Expiring before onLoadMore makes the second page go through a token refresh first.
		expire();
		photos.onLoadMore();
		Waits.until("second page", () -> list.getAdapter().getCount() == 11 + 2);
		photos.onLoadMore();
		// A third load returns nothing, shows "没有更多数据了" and turns off isCanLoadMore.
		Waits.until("no more", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!list.isCanLoadMore());
		photos.onRefresh();
		// Refresh reloads only the first page (10 + 2) and turns load-more back on.
		Waits.until("refreshed", () -> list.getAdapter().getCount() == 10 + 2 && list.isCanLoadMore());
		refreshWithoutNetwork(photos);

		// The next started intent carries the EvicenceCode and EvidRecordViewUrl that the detail
		// screen reads.
		Waits.tapRow(list, 1); // row 0 is the pull-to-refresh header
		Intent detail = shadowOf(photos).getNextStartedActivity();
		assertEquals(PaiZhaoXQ.class.getName(), detail.getComponent().getClassName());
		String code = detail.getStringExtra("EvicenceCode");
		PaiZhaoXQ xq = open(PaiZhaoXQ.class, detail);
		// The detail WebView loads the URL passed as EvidRecordViewUrl.
		assertEquals(detail.getStringExtra("EvidRecordViewUrl"), shadowOf((WebView) xq.findViewById(R.id.paizhaoxq_webView1)).getLastLoadedUrl());
		TextView download = (TextView) xq.findViewById(R.id.paizhaoxq_download);
		assertTrue(download.getText().toString().contains("未下载"));
		download.performClick();
		// A finished download starts ChanKanTP, so any started activity marks completion before
		// the file is checked.
		Waits.until("downloaded", () -> shadowOf(xq).peekNextStartedActivity() != null);
		// The saved name is the code, then "_", then the extension, e.g. "EV123_.jpg".
		File file = new File(FileUtil.APP_PATH_TAPES, code + "_.jpg");
		assertTrue(file.length() > 0);
		assertEquals(ChanKanTP.class.getName(), shadowOf(xq).getNextStartedActivity().getComponent().getClassName());
		assertTrue(open(PaiZhaoXQ.class, detail).findViewById(R.id.paizhaoxq_download) instanceof TextView);
		// A newly opened screen sees the file on disk and shows "已下载".
		assertTrue(((TextView) open(PaiZhaoXQ.class, detail).findViewById(R.id.paizhaoxq_download)).getText().toString().contains("已下载"));

		// "EV0" is a code the server refuses, so the download ends with the network-error toast
		// and opens no viewer.
		PaiZhaoXQ unknown = open(PaiZhaoXQ.class, new Intent().putExtra("EvicenceCode", "EV0").putExtra("EvidRecordViewUrl", "x"));
		unknown.findViewById(R.id.paizhaoxq_download).performClick();
		Waits.until("refused", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));

		// 录音、录像、文件记录:标题、第一页与详情
		upload("21", 11);
		upload("22", 11);
		upload("23", 11);
		// Every media source reports a duration of 1000 ms and no preparation delay, so the
		// playback dialog shows "00:01".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each row holds the list class, its title text, the detail class, the download id and the
		// extension; the last row's 0 and null skip the download step.
		Object[][] kinds = { { LuyinJilv.class, "录音记录", LuYinJiLuXQ.class, R.id.luyin_download, ".amr" },
				{ LuXiangJiLv.class, "录像记录", LuXiangJiLvXQ.class, R.id.luxiang_download, ".3gp" },
				{ FileJiLu.class, "文件记录", FileXQ.class, 0, null } };
		for (Object[] kind : kinds) {
			// Expiring before open makes the first page go through a token refresh as well.
			expire();
			@SuppressWarnings("unchecked")
			Activity records = open((Class<? extends Activity>) kind[0], null);
			assertEquals(kind[1], ((TextView) records.findViewById(R.id.tv)).getText().toString());
			CustomListView rows = (CustomListView) records.findViewById(R.id.lv_list);
			Waits.until(kind[1] + " page", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10 + 2);
			expire();
			((CustomListView.OnLoadMoreListener) records).onLoadMore();
			Waits.until(kind[1] + " second page", () -> rows.getAdapter().getCount() == 11 + 2);
			// Row 11 is the last data row: row 0 is the header and rows 1 to 11 hold the 11
			// records.
			Waits.tapRow(rows, 11);
			assertEquals(((Class<?>) kind[2]).getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
			refreshWithoutNetwork(records);
			Waits.tapRow(rows, 1);
			Intent open = shadowOf(records).getNextStartedActivity();
			assertEquals(((Class<?>) kind[2]).getName(), open.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity xqs = open((Class<? extends Activity>) kind[2], open);
			if (xqs instanceof LuYinJiLuXQ) {
				// The player's state behaviour is set before the download click, because the
				// download is what starts playback here.
				Waits.player(xqs).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // 播放器像设备上一样拒绝错误状态下的调用
			}
			if (kind[4] != null) {
				String evidence = open.getStringExtra("EvicenceCode");
				xqs.findViewById((Integer) kind[3]).performClick();
				// These kinds start no viewer activity, so the wait polls the saved file's length
				// instead.
				Waits.until(kind[1] + " download", () -> new File(FileUtil.APP_PATH_TAPES, evidence + "_" + kind[4]).length() > 0);
			}
			if (xqs instanceof LuYinJiLuXQ) {
				Waits.until("playing", () -> "00:01".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDurationPlay)).getText().toString()));
				xqs.findViewById(R.id.luyin_imageView2).performClick(); // 播放中离开
				// Idling the main looper for 3 seconds runs delayed tasks posted before the screen
				// was left, while the test is still running.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			}
		}
	}

	@Test
	public void callRecordingsPageFilterRefreshAndPlay() throws Exception {
		Waits.mainActivity("13700000003", "111111");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil.initDir();
		// This list's page size is 8, so 9 calls arrive as 8 rows and then 1.
		call(9);
		expire();
		String refreshUrl = HttpManager.refreshtoken;
		HttpManager.refreshtoken = "https://www.service.example/AppService/Evidence/View/x"; // 不是JSON的回复
		try {
			// The refresh reply is not JSON, so this screen must only close its dialog; the real
			// URL is restored before the next open.
			open(SoundRecord.class, null);
			Waits.until("refresh dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			HttpManager.refreshtoken = refreshUrl;
		}
		// The stored token is still expired, so this open refreshes it through the real URL; the
		// next assertion checks that the token was replaced.
		SoundRecord sounds = open(SoundRecord.class, null);
		CustomListView list = (CustomListView) sounds.findViewById(R.id.soundlist);
		Waits.until("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 8 + 2);
		assertTrue(!"expired-token".equals(Waits.prefs().get("Access_Token")));
		String refreshed = Waits.prefs().get("Refresh_Token");
		sounds.onLoadMore();
		Waits.until("second page", () -> list.getAdapter().getCount() == 9 + 2);
		assertEquals(refreshed, Waits.prefs().get("Refresh_Token")); // 加载更多用的是新Token,不再刷新
		((EditText) sounds.findViewById(R.id.etserchsound)).setText("13900001009");
		// Filtering works on the loaded rows without a request: "13900001009" matches none of the
		// 9, while "137" matches all 9 through the calling number.
		assertEquals(0, list.getAdapter().getCount() - 2);
		((EditText) sounds.findViewById(R.id.etserchsound)).setText("137");
		assertEquals(9, list.getAdapter().getCount() - 2);
		((EditText) sounds.findViewById(R.id.etserchsound)).setText("13900001005");
		Waits.tapRow(list, 1); // 搜索后唯一的一行
		assertEquals("13900001005", shadowOf(sounds).getNextStartedActivity().getStringExtra("CalledNumber"));

		SoundRecord again = open(SoundRecord.class, null);
		CustomListView all = (CustomListView) again.findViewById(R.id.soundlist);
		Waits.until("page", () -> all.getAdapter() != null && all.getAdapter().getCount() == 8 + 2);
		String voiceList = HttpManager.VoiceList;
		HttpManager.VoiceList = "https://www.service.example:1/AppService/Evidence/VoiceList"; // 网络不通
		try {
			again.onLoadMore();
			// A failed load-more only dismisses the dialog; the next onLoadMore still fetches the
			// missing row.
			Waits.until("load-more failed", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			HttpManager.VoiceList = voiceList;
		}
		again.onLoadMore();
		Waits.until("more", () -> all.getAdapter().getCount() == 9 + 2);
		// Reflection sets the activity's own Access_Token field rather than the prefs, so the very
		// next load-more sends the expired token directly.
		Field token = SoundRecord.class.getDeclaredField("Access_Token");
		token.setAccessible(true);
		token.set(again, "expired-token"); // 加载更多时令牌过期
		again.onLoadMore();
		Waits.until("no more", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		// Ending with the "no more" toast must not hide the list.
		assertEquals(View.VISIBLE, all.getVisibility());
		Waits.tapRow(all, 1);
		Intent cording = shadowOf(again).getNextStartedActivity();
		assertEquals(CordingLu.class.getName(), cording.getComponent().getClassName());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The controller is kept so that the lifecycle can be driven through pause, stop and
		// destroy while playback runs.
		ActivityController<CordingLu> playing = Robolectric.buildActivity(CordingLu.class, cording).setup();
		CordingLu player = playing.get();
		Waits.player(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		assertEquals(cording.getStringExtra("EvidRecordViewUrl"), shadowOf((WebView) player.findViewById(R.id.webView1)).getLastLoadedUrl());
		// The dialog is captured first, so the wait can tell when a new playback dialog appears.
		Dialog before = ShadowDialog.getLatestDialog();
		player.findViewById(R.id.tv_audio_download).performClick();
		Waits.until("played", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tvDurationPlay) != null);
		File wav = new File(FileUtil.APP_PATH_TAPES, cording.getStringExtra("EvicenceCode") + "_.wav");
		// A WAV header is 44 bytes, so a larger file holds audio data and not just a header.
		assertTrue(wav.length() > 44);
		assertEquals("00:01", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDurationPlay)).getText().toString());
		playing.pause().stop().destroy(); // 播放中离开
		// END means the player was released when the screen was destroyed during playback.
		assertEquals(ShadowMediaPlayer.State.END, Waits.player(player).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
