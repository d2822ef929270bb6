/*
 * Tests the start-up path through WelcomeActivity. launch registers a fake contacts provider under
 * "com.android.contacts", checks that the manifest's launcher entry is WelcomeActivity, and starts
 * it. One test checks the default login prefs, the database tables, that the countdown opens
 * Login, and that a welcome screen left early opens nothing. The other presets isLogin, waits for
 * the version info and the imported contacts, then taps the countdown to reach MainActivity. Both
 * poll through Waits.until because the app does this work off the main thread.
 */
package com.pelsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.pelsabex.entity.PersonData;
import com.pelsabex.main.Login;
import com.pelsabex.main.MainActivity;
import com.pelsabex.util.ImApplication;
import com.renritia.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The phone's contacts, as the device's contacts provider answers them. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Three kinds of name are covered: a Latin name with a dashed, spaced number, a
			// Chinese name, and a name that starts with a digit. The later test checks the letter
			// each one is filed under.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "data1", "sort_key" });
			cursor.addRow(new Object[] { 7, "Alice", "138-0000 0003", "Alice" });
			cursor.addRow(new Object[] { 8, "张三", "13800000009", "张三" });
			cursor.addRow(new Object[] { 9, "110", "110", "110" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	public static WelcomeActivity launch() {
		// The provider is registered before the activity starts, so contacts read during start-up
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		// 清单中的启动页
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelsabex");
		// Fails if the manifest's launcher entry no longer points at WelcomeActivity.
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
	}

	@Test
	public void freshAppOpensLoginAfterTheCountdown() throws Exception {
		WelcomeActivity welcome = launch();
		// On a fresh install these prefs hold the string "false", not an absent value.
		assertEquals("false", Waits.prefs().get("isLogin"));
		assertEquals("false", Waits.prefs().get("PhoneSet"));
		List<String> tables = new ArrayList<String>();
		// Lists the tables of the app's database through sqlite_master. Every entity table must
		// exist after start-up, before the user has done anything.
		Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("RenKenMakingCall.db", 0, null)
				.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String table : new String[] { "CallRecordData", "PersonData", "ReCordingModel", "CameraModel", "VideoModel", "FileManagerModel" }) {
			assertTrue(table, tables.contains(table));
		}

		// 倒计时:定时器在后台线程发出第三次计时后打开下一页
		Waits.until("countdown", welcome::isFinishing);
		// Reading the next started activity here consumes it, which is why the check at the end
		// can expect no further start.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());

		// A second welcome screen is destroyed at once. After 2500 ms and a drained main looper it
		// must have started nothing, so destroying it stops its countdown.
		Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy(); // 倒计时中按返回键
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		// The application shadow collects activity starts from every activity, so a start from the
		// destroyed screen would show up here.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void startSavesVersionAndContactsAndSkipsToMainWhenLoggedIn() throws Exception {
		Map<String, String> login = new HashMap<String, String>();
		login.put("isLogin", "true");
		Waits.prefs().add(login);
		// Cleared first, so the wait below proves that this launch fetched the version.
		ImApplication.VersionNo = "";
		WelcomeActivity welcome = launch();
		Waits.until("version", () -> "1.1".equals(ImApplication.VersionNo));
		assertEquals("https://www.service.example/AppService/download/app.apk", ImApplication.UpdateUrl);
		assertTrue(ImApplication.UpdateDesc.length() > 0);
		// Three saved PersonData rows, one per provider row, mark the end of the contacts import.
		Waits.until("contacts", () -> ImApplication.db.findAll(PersonData.class).size() == 3);
		Map<String, String> alpha = new HashMap<String, String>();
		for (PersonData p : ImApplication.db.findAll(PersonData.class)) {
			alpha.put(p.getName(), p.getAlpha() + "|" + p.getEnlishg() + "|" + p.getNumber());
		}
		// Each value joins getAlpha, getEnlishg and getNumber. The number is kept as given, dashes
		// and spaces included.
		assertEquals("A|Alice|138-0000 0003", alpha.get("Alice"));
		// The Chinese name is stored with its pinyin and filed under that pinyin's first letter,
		// Z.
		assertEquals("Z|zhangsan|13800000009", alpha.get("张三"));
		// A name that starts with a digit is filed under "#".
		assertEquals("#|110|110", alpha.get("110"));

		// With isLogin set to "true", tapping the countdown skips the wait and opens MainActivity
		// instead of Login.
		welcome.findViewById(R.id.tv_count_down).performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
