/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that no registry
 * serves: one fix, as its address line.
 */
package com.baidu.location;

public class BDLocation {
	private final String addrStr;

	public BDLocation(String addrStr) {
		this.addrStr = addrStr;
	}

	/** The address line, or null when the device could not name one. */
	public String getAddrStr() {
		return addrStr;
	}
}
