package com.baidu.mapapi.search.geocode;

/**
 * Stand-in (Baidu search SDK): hears geocoding results.
 */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
