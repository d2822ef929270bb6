/*
 * Tests the "me" tab and the screens reached from it. next() turns the next started intent into a
 * class name, or into action plus data for implicit intents such as calls, so each click is
 * checked against one string. The first test walks the tab's menu and the personal menu, including
 * the no-network refusal. The second covers the update check (offer, already current, non-JSON
 * reply), the about and help pages, and logout. The third drives the call-recording switch, whose
 * dialled code depends on the stored PhoneNo and PhoneSet.
 */
package com.pelsabex.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.Waits;
import com.pelsabex.luyin.SoundRecord;
import com.pelsabex.main.Login;
import com.pelsabex.main.MainActivity;
import com.pelsabex.util.DownloadService;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.ui.MySlipSwitch;
import com.pelsabex.zhifu.ComboBuyActivity;
import com.pelsabex.zhifu.ComboInformationActivity;
import com.pelsabex.zhifu.OnlineRechargeActivity;
import com.pelsabex.zhifu.RechargeRecordActivity;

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

/** The "me" tab, the personal menu and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * Returns null when nothing was started, which assertNull uses to show that a click was
	 * refused. A component-less intent becomes, for example, "android.intent.action.CALL
	 * tel:4000000000".
	 */
	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() + " " + intent.getData()
				: intent.getComponent().getClassName();
	}

	/**
	 * Builds and fully sets up an activity with no launch intent, so only screens that need no
	 * extras can be opened this way.
	 */
	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	@Test
	public void meTabAndPersonalMenuOpenTheirScreens() {
		MainActivity main = Waits.mainActivity();
		// The menu rows belong to the me tab's view, so that tab is selected first.
		main.findViewById(R.id.wodell).performClick();
		Object[][] entries = { { R.id.buy_combo_linearlayout, ComboBuyActivity.class },
				{ R.id.online_recharge_linearlayout, OnlineRechargeActivity.class },
				{ R.id.combo_news_linearlayout, ComboInformationActivity.class },
				{ R.id.recharge_log_linearlayout, RechargeRecordActivity.class },
				{ R.id.use_case_linearlayout, MyzooPersonalData.class }, { R.id.ll_set, MyzooSystemSettings.class } };
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), next(main));
		}

		MyzooPersonalData personal = open(MyzooPersonalData.class);
		Object[][] records = { { R.id.ll_paizhaolijv, PaiZhaoJiLv.class }, { R.id.ll_luyinjilv, LuyinJilv.class },
				{ R.id.ll_lvxiang, LuXiangJiLv.class }, { R.id.wenjian, FileJiLu.class },
				{ R.id.ll_grrenxinxi, MyzooPersonalData.class }, { R.id.ll_luyin, SoundRecord.class },
				{ R.id.ll_set, MyzooSystemSettings.class } };
		// The ll_grrenxinxi row reopens the same personal screen.
		for (Object[] entry : records) {
			personal.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), next(personal));
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, the ll_luyin row refuses with a toast and starts nothing,
		// although it opened SoundRecord a few lines earlier.
		shadowOf(cm).setActiveNetworkInfo(null);
		personal.findViewById(R.id.ll_luyin).performClick();
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(next(personal));
		personal.findViewById(R.id.iv_back).performClick();
		assertTrue(personal.isFinishing());
	}

	@Test
	public void settingsUpdateAboutHelpAndLogout() throws Exception {
		MainActivity main = Waits.mainActivity();
		MyzooSystemSettings settings = open(MyzooSystemSettings.class);
		settings.findViewById(R.id.layout_gengxin).performClick();
		// Waits for the dialog whose message carries the server's update notes, because the check
		// runs asynchronously.
		Waits.until("update dialog", () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("修复已知问题"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DownloadService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());

		// 已安装服务器上的版本
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.pelsabex").versionName = "1.1";
		// The installed versionName was just set to the server's "1.1", so this check must report
		// that the app is already current.
		settings.findViewById(R.id.layout_gengxin).performClick();
		Waits.until("latest", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		String versionUrl = HttpManager.getAppVersion;
		// A non-JSON reply must close the progress dialog and show the network-error toast; the
		// static URL is restored in finally.
		HttpManager.getAppVersion = "https://www.service.example/AppService/Evidence/View/x"; // 不是JSON的回复
		try {
			settings.findViewById(R.id.layout_gengxin).performClick();
			Waits.until("non-JSON reply", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		} finally {
			HttpManager.getAppVersion = versionUrl;
		}

		// Versions displays ImApplication.VersionNo, so the value is set before the page is
		// opened.
		ImApplication.VersionNo = "1.1";
		settings.findViewById(R.id.layout_about_shibao).performClick();
		assertEquals(Versions.class.getName(), next(settings));
		Versions versions = open(Versions.class);
		assertEquals("1.1", ((TextView) versions.findViewById(R.id.textView1)).getText().toString());
		versions.findViewById(R.id.tv_haoma).performClick();
		// The number link starts ACTION_CALL, which next() renders as the action followed by the
		// tel URI.
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", next(versions));

		settings.findViewById(R.id.layout_help).performClick();
		assertEquals(HelpExplain.class.getName(), next(settings));
		HelpExplain help = open(HelpExplain.class);
		assertEquals("http://www.app-site.example/app/help.html", shadowOf((WebView) help.findViewById(R.id.wv)).getLastLoadedUrl());
		help.findViewById(R.id.im_back).performClick();
		assertTrue(help.isFinishing());

		settings.findViewById(R.id.ll_call_record).performClick();
		assertEquals(Callrecord.class.getName(), next(settings));

		settings.findViewById(R.id.bt_exit_account_number).performClick();
		// Logout does part of its work through the looper, so the looper is idled before its
		// results are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), next(settings));
		assertEquals("false", Waits.prefs().get("isLogin"));
		assertEquals("", Waits.prefs().get("Access_Token"));
		// Logout also finishes MainActivity, so no earlier screen remains behind Login.
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void callRecordingSwitchDialsTheCarrierCodes() {
		// PhoneSet "true" means recording is on, so the first click turns it off and stores
		// "false".
		Map<String, String> prefs = new HashMap<String, String>();
		prefs.put("PhoneNo", "13800000001");
		prefs.put("virtualNo", "95000001");
		prefs.put("PhoneSet", "true");
		Waits.prefs().add(prefs);
		Callrecord record = open(Callrecord.class);
		MySlipSwitch slip = (MySlipSwitch) record.findViewById(R.id.main_kaiqi);
		slip.performClick(); // 已开启 -> 关闭
		assertEquals("false", Waits.prefs().get("PhoneSet"));
		// For this PhoneNo, turning off dials ##67# and turning on dials **67* followed by digits
		// ending in virtualNo, with each # URI-encoded as %23.
		assertEquals(Intent.ACTION_CALL + " tel:%23%2367%23", next(record));
		slip.performClick();
		assertEquals("true", Waits.prefs().get("PhoneSet"));
		assertEquals(Intent.ACTION_CALL + " tel:**67*02195000001%23", next(record));

		// A PhoneNo with a different prefix selects a different code for turning off, #40#.
		prefs.put("PhoneNo", "13000000001");
		Waits.prefs().add(prefs);
		record = open(Callrecord.class);
		record.findViewById(R.id.main_kaiqi).performClick();
		assertEquals("false", Waits.prefs().get("PhoneSet"));
		assertEquals(Intent.ACTION_CALL + " tel:%2340%23", next(record));
		// With PhoneNo empty, the switch refuses with a toast and dials nothing, which the
		// assertNull checks.
		prefs.put("PhoneNo", "");
		Waits.prefs().add(prefs);
		record = open(Callrecord.class);
		record.findViewById(R.id.main_kaiqi).performClick();
		assertEquals("未绑定手机号 或者 手机号为空 ", ShadowToast.getTextOfLatestToast());
		assertNull(next(record));
	}
}
