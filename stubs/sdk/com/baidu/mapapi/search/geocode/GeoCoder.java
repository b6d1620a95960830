package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for Baidu's reverse geocoding (not served here): names a point by the nearest place
 * of the PlaceTable within 5 km. The result comes on the main thread, as the service's does.
 */
public class GeoCoder {

	public static final double RANGE = 5000;

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		PoiInfo nearest = null;
		for (PoiInfo poi : PlaceTable.all()) {
			if (nearest == null || option.location.distanceTo(poi.location) < option.location.distanceTo(nearest.location)) nearest = poi;
		}
		if (nearest == null || option.location.distanceTo(nearest.location) > RANGE) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		else result.address = nearest.address + nearest.name + "附近";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}
}
