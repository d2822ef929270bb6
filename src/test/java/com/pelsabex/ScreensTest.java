/*
 * Robolectric smoke test that reads every activity declared in the app's manifest and starts each
 * one with a single shared Intent carrying every extra the screens read. Media info registered for
 * the video path and a parsed ComboBuyData let the player and purchase screens start. Each
 * activity is driven to resumed, checked, then torn down before the next one starts.
 */
package com.pelsabex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.pelsabex.entity.ComboBuyData;
import com.pelsabex.util.JSONUtil;
import com.pelsabex.wode.FileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Every activity of the manifest opens with the extras it reads and reaches RESUMED. */
	@Test
	@SuppressWarnings("unchecked")
	public void everyDeclaredActivityResumes() throws Exception {
		// Gives the shadow player a 3000 ms duration for the same path passed as "viodpath", so
		// the video screen can prepare that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/v.3gp"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The combo extra is built through the app's own JSONUtil, so it is a ComboBuyData exactly
		// as the app's parser produces it.
		ComboBuyData combo = JSONUtil.json2Obj("{skuName:'基础套餐', price:'100', forever:'false', year:1}", ComboBuyData.class);
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.pelsabex", PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			if (info.name.endsWith("PaymentActivity")) {
				continue; // the billing stand-in finishes at once by design
			}
			// One intent serves every screen; each screen reads only the extras it needs and
			// ignores the rest.
			Intent intent = new Intent()
					.putExtra("imagepath", "/sdcard/none.jpg")
					.putExtra("viodpath", "/sdcard/v.3gp")
					.putExtra("Url", "https://www.service.example/book")
					.putExtra("FileData", new FileData("a.txt", "E1", "https://www.service.example/e/E1"))
					.putExtra("EvicenceCode", "E1")
					.putExtra("EvidRecordViewUrl", "https://www.service.example/e/E1")
					.putExtra("combo", combo)
					.putExtra("Money", "50")
					.putExtra("ResultMsg", "R1");
			// Setting the component makes the intent name the activity class that buildActivity
			// constructs.
			intent.setClassName(RuntimeEnvironment.getApplication(), info.name);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(info.name), intent).setup();
			// The activity name is the assertion message, so a failure names the screen that did
			// not resume.
			assertEquals(info.name, true, controller.get().isResumed());
			// Each screen is torn down before the next one starts, so no two activities are ever
			// live at once.
			controller.pause().stop().destroy();
		}
	}
}
