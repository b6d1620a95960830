package com.baidu.mapapi.map;

/**
 * Stand-in (Baidu map SDK): makes marker icons.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
