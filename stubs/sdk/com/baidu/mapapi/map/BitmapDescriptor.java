package com.baidu.mapapi.map;

/**
 * Stand-in (Baidu map SDK): a marker icon, by resource id.
 */
public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
