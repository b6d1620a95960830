package com.baidu.mapapi.search.poi;

/**
 * Stand-in (Baidu search SDK): asks for one place by uid.
 */
public class PoiDetailSearchOption {

	String uid;

	public PoiDetailSearchOption poiUid(String uid) {
		this.uid = uid;
		return this;
	}
}
