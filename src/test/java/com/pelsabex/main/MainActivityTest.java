/*
 * Drives MainActivity in two ways. One test starts it with a stale access token and expects the
 * user-info load to succeed after both tokens are refreshed. The other checks tab switching inside
 * framecontent, the tab text colours, the back-key prompt, and that a "MainActivityFinish"
 * broadcast finishes the activity.
 */
package com.pelsabex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.Waits;
import com.pelsabex.wode.MyZoon;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void expiredTokenIsRefreshedAndTheUserInfoLoads() {
		Login login = Waits.login("13800000001", "123456");
		// Login has to finish first so that real Access_Token and Refresh_Token values exist
		// before one of them is overwritten.
		Waits.until("login", login::isFinishing);
		// Kept so the test can later show that the refresh issued a new Refresh_Token instead of
		// reusing this one.
		String refresh = Waits.prefs().get("Refresh_Token");
		Map<String, String> expired = new HashMap<String, String>();
		expired.put("Access_Token", "expired-token");
		// Only Access_Token is replaced; Refresh_Token stays valid, so MainActivity can recover by
		// refreshing.
		Waits.prefs().add(expired);

		// No intent is passed, so MainActivity has to take the session from preferences alone.
		Robolectric.buildActivity(MainActivity.class).setup();
		Waits.until("user info", () -> Waits.prefs().get("Name").length() > 0);
		assertEquals("张三", Waits.prefs().get("Name"));
		assertEquals("95000001", Waits.prefs().get("virtualNo"));
		// Both tokens differing from their old values proves a refresh happened, not merely that
		// Name was loaded.
		assertNotEquals("expired-token", Waits.prefs().get("Access_Token"));
		assertNotEquals(refresh, Waits.prefs().get("Refresh_Token"));
	}

	@Test
	public void tabsBackKeyAndFinishBroadcast() {
		MainActivity main = Waits.mainActivity();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.framecontent);
		// The current tab's view is always child 0 of framecontent; each tab click replaces that
		// child, so only index 0 is checked.
		assertTrue(content.getChildAt(0) instanceof ShouYe);

		main.findViewById(R.id.wodell).performClick();
		assertTrue(content.getChildAt(0) instanceof MyZoon);
		assertEquals("张三", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
		assertEquals("110101199001011234", ((TextView) main.findViewById(R.id.tvCardNo)).getText().toString());
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.tvPhoneNo)).getText().toString());
		// The selected tab's label is #00469c and the other is #BEBEBE; the check after switching
		// back confirms the colours swap in both directions.
		assertEquals(Color.parseColor("#00469c"), ((TextView) main.findViewById(R.id.wodetv)).getCurrentTextColor());
		assertEquals(Color.parseColor("#BEBEBE"), ((TextView) main.findViewById(R.id.shouyetv)).getCurrentTextColor());

		main.findViewById(R.id.shouyell).performClick();
		assertTrue(content.getChildAt(0) instanceof ShouYe);
		assertEquals(Color.parseColor("#00469c"), ((TextView) main.findViewById(R.id.shouyetv)).getCurrentTextColor());

		// A single back press only shows the prompt; no second press is sent, so the activity is
		// still open for the broadcast step.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("MainActivityFinish"));
		// The broadcast is delivered through the main looper, so the looper must be idled before
		// isFinishing can turn true.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
