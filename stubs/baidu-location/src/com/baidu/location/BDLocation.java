/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that no registry
 * serves: one fix with its address line.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address line, or null when the device could not name one. */
	public String getAddrStr() {
		return addrStr;
	}
}
