/*
 * Receives location updates and hands the address text to SharePreferencesUtil under the
 * "location" key. Each update that carries an address is written again.
 */
package com.pelsabex.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 定位监听: 将定位到的地址保存为 "location",新的证据记录读取它
 */
public class MyLocationListener implements BDLocationListener {
	private SharePreferencesUtil sp;

	public MyLocationListener(Context context) {
		sp = new SharePreferencesUtil(context);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Updates with no location or no address text are ignored, so nothing is written for them.
		if (location == null || location.getAddrStr() == null) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("location", location.getAddrStr());
		sp.add(map);
	}
}
