package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in (Baidu search SDK): a place.
 */
public class PoiInfo {

	public String uid, name, address, city;

	public LatLng location;
}
