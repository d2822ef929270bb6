/*
 * Shared helpers for the Robolectric tests. until polls a condition while draining the main
 * looper, so results posted from the app's background threads get delivered. login and
 * mainActivity drive the real Login screen and build MainActivity from the intent Login starts.
 * tapRow lays a list out so its rows exist before tapping one. player and tapPopup reach a
 * screen's MediaPlayer and the latest popup window.
 */
package com.pelsabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelsabex.main.Login;
import com.pelsabex.main.MainActivity;
import com.pelsabex.util.SharePreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: wait for the app's worker threads, and log in through the app. */
public final class Waits {
	private Waits() {
	}

	/**
	 * holds may throw, so lambdas can call code with checked exceptions; until wraps any such
	 * exception in IllegalStateException.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Idles the main looper until the condition holds. */
	public static void until(String what, Condition condition) {
		// Waiting is capped at 20 seconds from the first call.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper is drained before each check, so messages the worker threads posted have
			// run when the condition is tested.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.holds()) {
					return;
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// The deadline is checked after the condition, so a condition that holds right at the
			// deadline still passes; on timeout the message names what was awaited.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			try {
				// A 20 ms pause between polls gives the worker threads time to progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static SharePreferencesUtil prefs() {
		// Builds a new SharePreferencesUtil over the application context on every call.
		return new SharePreferencesUtil(RuntimeEnvironment.getApplication());
	}

	/** Logs in on the Login screen and returns it (finishing once the server accepted). */
	public static Login login(String account, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.ed_account)).setText(account);
		((EditText) login.findViewById(R.id.ed_password)).setText(password);
		// Returns right after the tap; the server answer arrives later, so callers must wait for
		// the screen to finish.
		login.findViewById(R.id.login_by_phone).performClick();
		return login;
	}

	/** Logs the first data.json user in and opens MainActivity as Login does, with the user info loaded. */
	public static MainActivity mainActivity() {
		return mainActivity("13800000001", "123456");
	}

	public static MainActivity mainActivity(String account, String password) {
		Login login = login(account, password);
		until("login", login::isFinishing);
		// The intent Login started carries what MainActivity reads, so MainActivity is built from
		// that intent.
		Intent next = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// A non-empty FtpHost pref signals that the user info has been loaded.
		until("user info", () -> prefs().get("FtpHost").length() > 0);
		// Queued activity starts are cleared, so a test sees only the starts that follow.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** Lays the list out and taps the row at position, as a finger would. */
	public static void tapRow(android.widget.ListView list, int position) {
		// An exact 480x2000 measure and layout make the list create its child views even though it
		// is attached to no window; without this, getChildAt returns null.
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Children are indexed from the first visible row, so the list position is converted to a
		// child index. The position is also passed as the id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** The screen's own player, so a test can play the device's answers to it. */
	public static org.robolectric.shadows.ShadowMediaPlayer player(android.app.Activity screen) {
		try {
			// getDeclaredField finds only a field declared by the screen's own class, not one
			// inherited from a superclass.
			java.lang.reflect.Field player = screen.getClass().getDeclaredField("mediaPlayer");
			player.setAccessible(true);
			return shadowOf((android.media.MediaPlayer) player.get(screen));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps an entry of the row popup (查看, 编辑, 存证, 删除). */
	public static void tapPopup(int id) {
		// The id must belong to the content view of the most recently shown popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}
}
