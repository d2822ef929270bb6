package com.pelsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.pelsabex.main.Login;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;
import com.renritia.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshAppOpensLoginAfterTheCountdown() throws Exception {
		// 清单中的启动页
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelsabex");
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

		SharePreferencesUtil sp = new SharePreferencesUtil(RuntimeEnvironment.getApplication());
		assertEquals("false", sp.get("isLogin"));
		assertEquals("false", sp.get("PhoneSet"));
		List<String> tables = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("RenKenMakingCall.db", 0, null)
				.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String table : new String[] { "CallRecordData", "PersonData", "ReCordingModel", "CameraModel", "VideoModel", "FileManagerModel" }) {
			assertTrue(table, tables.contains(table));
		}
		assertTrue(ImApplication.db != null);

		// 倒计时:定时器在后台线程发出第三次计时后打开下一页
		long deadline = System.currentTimeMillis() + 10000;
		while (!welcome.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
	}
}
