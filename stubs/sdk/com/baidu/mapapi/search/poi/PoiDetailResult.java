package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in (Baidu search SDK): one place in full.
 */
public class PoiDetailResult extends SearchResult {

	PoiInfo poi;

	public String getName() {
		return poi.name;
	}

	public String getAddress() {
		return poi.address;
	}

	public LatLng getLocation() {
		return poi.location;
	}
}
