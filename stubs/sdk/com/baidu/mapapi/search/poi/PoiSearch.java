package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's place search (not served here): searches the PlaceTable by keyword (in
 * the name or address) in a city, a box or a radius, a page at a time, and by uid. Results come
 * on the main thread, as the service's do.
 */
public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	interface Filter {
		boolean keep(PoiInfo poi);
	}

	private boolean search(String keyword, int capacity, int page, Filter filter) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo poi : PlaceTable.all()) {
			// A hit is the keyword as a plain substring of name or address, kept in table order,
			// not ranked as the service ranks.
			boolean hit = keyword.length() > 0 && (poi.name.contains(keyword) || poi.address.contains(keyword));
			if (hit && filter.keep(poi)) found.add(poi);
		}
		final PoiResult result = new PoiResult();
		result.total = found.size();
		result.pages = (found.size() + capacity - 1) / capacity;
		result.page = found.subList(Math.min(found.size(), page * capacity), Math.min(found.size(), (page + 1) * capacity));
		if (result.page.isEmpty()) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public boolean searchInCity(final PoiCitySearchOption o) {
		return search(o.keyword, o.capacity, o.page, new Filter() {
			public boolean keep(PoiInfo poi) {
				return o.city.equals("") || poi.city.equals(o.city);
			}
		});
	}

	public boolean searchInBound(final PoiBoundSearchOption o) {
		// Bound and nearby pages hold a fixed ten here; these stub options lack the pageCapacity
		// setter Baidu's have.
		return search(o.keyword, 10, o.page, new Filter() {
			public boolean keep(PoiInfo poi) {
				return o.bound.contains(poi.location);
			}
		});
	}

	public boolean searchNearby(final PoiNearbySearchOption o) {
		return search(o.keyword, 10, o.page, new Filter() {
			public boolean keep(PoiInfo poi) {
				return o.location.distanceTo(poi.location) <= o.radius;
			}
		});
	}

	public boolean searchPoiDetail(PoiDetailSearchOption o) {
		final PoiDetailResult result = new PoiDetailResult();
		for (PoiInfo poi : PlaceTable.all()) {
			if (poi.uid.equals(o.uid)) result.poi = poi;
		}
		if (result.poi == null) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetPoiDetailResult(result);
			}
		});
		return true;
	}
}
