package com.pelsabex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.baidu.location.LocationClient;
import com.pelsabex.R;
import com.pelsabex.Waits;
import com.pelsabex.entity.CameraModel;
import com.pelsabex.main.PaiZhaoZhuYe;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.ui.UploadFileService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Photo evidence: capture, save with the location, upload over SFTP and the signed notice. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/** The device: its storage mounted, and a location fix with an address for the location stand-in. */
	static void device(String addressLine) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, addressLine);
		try {
			Field geocoder = LocationClient.class.getDeclaredField("geocoder");
			geocoder.setAccessible(true);
			shadowOf((Geocoder) geocoder.get(ImApplication.mLocationClient)).setFromLocation(Collections.singletonList(address));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Asks the server for the user's evidence of a category through the app's HttpUtil. */
	static JSONArray evidence(String category) throws Exception {
		JSONObject request = new JSONObject().put("Access_Token", Waits.prefs().get("Access_Token"))
				.put("CategoryId", category).put("StartIndex", 0).put("Length", 10);
		return new JSONObject(ImApplication.getHttpClict().getString(HttpManager.AppEvidList, request)).getJSONArray("Data");
	}

	static File jpeg() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	@Test
	public void photoIsSavedWithTheLocationAndUploaded() throws Exception {
		Waits.mainActivity();
		device("北京市东城区");
		PaiZhaoZhuYe screen = Robolectric.buildActivity(PaiZhaoZhuYe.class).setup().get();
		assertEquals("北京市东城区", Waits.prefs().get("location"));

		screen.findViewById(R.id.paizhaozhuye).performClick();
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_mydialog_yes).performClick();

		List<CameraModel> rows = ImApplication.db.findAll(CameraModel.class);
		assertEquals(1, rows.size());
		CameraModel row = rows.get(0);
		assertTrue(row.getFilePath().startsWith(FileUtil.APP_PATH_LOGS + "/13800000001_"));
		assertTrue(row.getFileName().endsWith(".jpg"));
		assertEquals("北京市东城区", row.getAdress());

		Intent upload = shadowOf(screen).getNextStartedService();
		assertEquals(UploadFileService.class.getName(), upload.getComponent().getClassName());
		Robolectric.buildService(UploadFileService.class, upload).create().startCommand(0, 1);
		Waits.until("uploaded", () -> {
			try {
				return ImApplication.db.findById(CameraModel.class, row.getId()).getIsUpdate() == 1 && evidence("20").length() == 1;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
