package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in (Baidu search SDK): a keyword search around a point.
 */
public class PoiNearbySearchOption {

	LatLng location;

	String keyword = "";

	int radius = 1000, page = 0;

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	public PoiNearbySearchOption pageNum(int page) {
		this.page = page;
		return this;
	}
}
