/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that no registry
 * serves. start() hands each registered listener the device's last known location from
 * android's LocationManager, with an address line from android.location.Geocoder when the
 * options ask for one and the geocoder has one.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Listeners are called at most once per start(), synchronously inside it, and never when no
	 * provider has a last fix. The Baidu SDK instead starts its location service and reports fixes
	 * later.
	 */
	public void start() {
		Location location = lastKnownLocation();
		if (location == null) {
			return;
		}
		BDLocation bdLocation = new BDLocation(option.isNeedAddress ? addressLine(location) : null);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	/** Nothing runs between two start() calls, so there is nothing to stop. */
	public void stop() {
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	private String addressLine(Location location) {
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
