package com.baidu.location;

/**
 * Stand-in (Baidu location SDK): how fixes are taken.
 */
public class LocationClientOption {

	boolean openGps;

	int scanSpan = 1000;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Only the map's own coordinates are given here, whatever is asked. */
	public void setCoorType(String type) {
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}
}
