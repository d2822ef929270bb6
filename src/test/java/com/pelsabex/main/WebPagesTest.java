/*
 * Opens Register and ForgetPassword from their links on Login and checks each page the same way.
 * An https page is loaded into the WebView, and the progress bar follows onProgressChanged and is
 * hidden at 100. The "contact" JavaScript interface's call() finishes the activity.
 */
package com.pelsabex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelsabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register and ForgetPassword: the page loads, the bar hides at 100, contact.call() closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void registerAndForgetPasswordPages() {
		for (Class<? extends Activity> page : java.util.List.of(Register.class, ForgetPassword.class)) {
			// A fresh Login on each pass means its started-activity queue holds only this click's
			// intent.
			Login login = Robolectric.buildActivity(Login.class).setup().get();
			login.findViewById(page == Register.class ? R.id.tv_register_now : R.id.tv_nopassword).performClick();
			assertEquals(page.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
			// Built separately without the captured intent, so the page must work when launched
			// with no extras.
			Activity activity = Robolectric.buildActivity(page).setup().get();
			WebView wv = (WebView) activity.findViewById(R.id.wv);
			assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://"));
			shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
			assertEquals(40, ((ProgressBar) activity.findViewById(R.id.pb)).getProgress());
			// At 100 the bar is hidden instead of being left showing full progress.
			shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
			assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
			((JavaScriptCall) shadowOf(wv).getJavascriptInterface("contact")).call();
			assertTrue(activity.isFinishing());
		}
	}
}
