/*
 * Logs a known user in through Login and checks that SharePreferencesUtil ends up holding the
 * session flag and both tokens, that MainActivity is the next activity started, and that building
 * MainActivity fills the stored profile and service fields. The other two tests cover refusals. A
 * wrong password leaves Login open with a toast. Blank fields or no active network each produce a
 * toast and store no access token.
 */
package com.pelsabex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelsabex.Waits;
import com.pelsabex.util.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login and the user-info call against the stand-in server (data.json's users). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void knownUserLogsInAndMainActivityFillsTheUserInfo() {
		// Built on the application context, so it reads the same preferences that Login and
		// MainActivity write, even across the two activities.
		SharePreferencesUtil sp = new SharePreferencesUtil(RuntimeEnvironment.getApplication());
		Login login = Waits.login("13800000001", "123456");
		// The token asserts only run after Login is finishing; reading them earlier would race the
		// login reply.
		Waits.until("login", login::isFinishing);
		assertEquals("true", sp.get("isLogin"));
		assertTrue(sp.get("Access_Token").length() > 10);
		assertTrue(sp.get("Refresh_Token").length() > 10);
		// getNextStartedActivity consumes the queued intent, and that same intent is then used to
		// build MainActivity, so it starts exactly as Login asked.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Robolectric.buildActivity(MainActivity.class, next).setup();
		// Name is the signal to wait on because it stays empty until the user-info reply is
		// stored; the asserts that follow assume the other fields are written in the same step.
		Waits.until("user info", () -> sp.get("Name").length() > 0);
		assertEquals("张三", sp.get("Name"));
		assertEquals("110101199001011234", sp.get("CardNo"));
		assertEquals("13800000001", sp.get("PhoneNo"));
		assertEquals("ftp.service.example", sp.get("FtpHost"));
		assertEquals("2222", sp.get("FtpPort"));
		assertEquals("ftp13800000001", sp.get("FtpUserName"));
		assertEquals("ftp-pass-1", sp.get("FtpPassword"));
		assertEquals("https://www.service.example/AppService/Evidence/Notify", sp.get("EvidencesNotifyUrl"));
		assertEquals("95000001", sp.get("virtualNo"));
		assertEquals("13800000001", sp.get("virtuaPhoneNo"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		Login login = Waits.login("13800000001", "wrong");
		Waits.until("toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(false, login.isFinishing());
	}

	@Test
	public void emptyFieldsAndNoNetworkSendNothing() {
		// A password made only of spaces draws the same toast as an empty one, so the blank check
		// must look past whitespace.
		Waits.login("13800000001", "  ");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the connectivity check fail, so the following
		// valid login must stop before any request; the empty Access_Token afterwards shows
		// nothing was stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		Waits.login("13800000001", "123456");
		assertEquals("请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals("", Waits.prefs().get("Access_Token"));
	}
}
