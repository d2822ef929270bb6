/*
 * Covers the home screen in two tests. The first primes ImApplication so that WelcomeActivity
 * fetches the server version and MainActivity offers an update. The offer's positive button starts
 * DownloadService, and running that service with the captured intent downloads an APK under
 * FileUtil.APP_PATH and requests its install; a URL with no file gives a failure toast instead.
 * The second test clicks each home entry, then points HttpManager's static URLs at a page that
 * replies with non-JSON to exercise both failure paths of the tally book, and finally checks the
 * three-request refresh path that opens DianZillTallyBook. Changed URLs are restored in finally
 * blocks because the fields are static.
 */
package com.pelsabex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dianzilltallybook.DianZillTallyBook;
import com.pelsabex.R;
import com.pelsabex.Waits;
import com.pelsabex.filemanager.FileManagerActivity;
import com.pelsabex.util.DownloadService;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.ImApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: update prompt and download, its entries, and the tally book. */
@RunWith(RobolectricTestRunner.class)
public class ShouYeTest {

	/**
	 * Reads the application-wide queue instead of one activity's, so it also sees activities
	 * started from a service.
	 */
	static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void newerServerVersionOffersTheUpdateWhichDownloadsAndInstalls() throws Exception {
		// isShowDiag set to true and an empty VersionNo let the version fetch and the dialog run;
		// the wait ends once the fetched "1.1" is stored.
		ImApplication.isShowDiag = true;
		ImApplication.VersionNo = "";
		Robolectric.buildActivity(com.renritia.WelcomeActivity.class).setup();
		Waits.until("version", () -> "1.1".equals(ImApplication.VersionNo));
		MainActivity main = Waits.mainActivity();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("版本：1.1"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The dialog click only queues the service start; the intent is taken from MainActivity's
		// shadow and replayed into a built service below.
		Intent download = shadowOf(main).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

		// Robolectric does not run started services by itself, so onStartCommand is invoked here
		// with start ids 0 and 1.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		Waits.until("installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = nextActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent carries a file path, which must lie under APP_PATH and point to a
		// non-empty file.
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().startsWith(FileUtil.APP_PATH) && apk.length() > 0);

		// Only UpdateUrl is set, pointing at an APK the server does not serve, so the download
		// fails.
		Robolectric.buildService(DownloadService.class, new Intent().putExtra("UpdateUrl",
				"https://www.service.example/AppService/download/none.apk")).create().startCommand(0, 2);
		Waits.until("failure toast", () -> "下载失败 ，请稍候重试！！！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void homeEntriesOpenTheirScreensAndTheTallyBookRefreshesAnExpiredToken() {
		MainActivity main = Waits.mainActivity();
		// Clears activities queued during setup, so each click below reads only its own intent.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Each row pairs a clickable view id with the activity its click must start.
		Object[][] entries = { { R.id.wenjian, FileManagerActivity.class }, { R.id.phone_baoquan, PhoneActivity.class },
				{ R.id.paizhao, PaiZhaoZhuYe.class }, { R.id.luyin, LuYinZhuYe.class }, { R.id.luxiang, ShiPinZhuYe.class } };
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		Map<String, String> expired = new HashMap<String, String>();
		expired.put("Access_Token", "expired-token");
		// The stale token forces the tally book's final run through a refresh, which produces
		// three requests.
		Waits.prefs().add(expired);
		String bookUrl = HttpManager.GetAccountBookUrl;
		String refreshUrl = HttpManager.refreshtoken;
		// First the book URL itself replies with non-JSON; then, with the real book URL restored,
		// the refresh replies with non-JSON. Each path must toast and close its progress dialog.
		try { // 不是JSON的回复:记账本链接,然后是刷新Token
			HttpManager.GetAccountBookUrl = "https://www.service.example/AppService/Evidence/View/x";
			main.findViewById(R.id.ll_tally_book).performClick();
			// Also waiting for the dialog to close shows that the error path dismisses the
			// progress dialog instead of leaving it up.
			Waits.until("account book reply not JSON", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
			// Reset so the second wait cannot match the toast left by the first failure.
			ShadowToast.reset();
			HttpManager.GetAccountBookUrl = bookUrl;
			HttpManager.refreshtoken = "https://www.service.example/AppService/Evidence/View/x";
			main.findViewById(R.id.ll_tally_book).performClick();
			Waits.until("refresh reply not JSON", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			HttpManager.GetAccountBookUrl = bookUrl;
			HttpManager.refreshtoken = refreshUrl;
		}
		// Records how many dialogs were already shown, so only this run's dialogs are counted.
		int dialogs = ShadowDialog.getShownDialogs().size();
		main.findViewById(R.id.ll_tally_book).performClick();
		Waits.until("tally book", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(3, ShadowDialog.getShownDialogs().size() - dialogs); // 链接、刷新Token、用新Token再取链接
		Intent book = shadowOf(main).getNextStartedActivity();
		assertEquals(DianZillTallyBook.class.getName(), book.getComponent().getClassName());
		DianZillTallyBook page = Robolectric.buildActivity(DianZillTallyBook.class, book).setup().get();
		WebView wv = (WebView) page.findViewById(R.id.wv);
		// The page loads the URL carried by the launch intent, ending in the logged-in phone
		// number.
		assertEquals("https://www.service.example/AppService/AccountBook/13800000001", shadowOf(wv).getLastLoadedUrl());
		// Progress is fed through the page's chrome client, and the progress bar follows it.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(40, ((ProgressBar) page.findViewById(R.id.pb)).getProgress());
	}
}
