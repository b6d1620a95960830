package com.baidu.mapapi.search.poi;

/**
 * Stand-in (Baidu search SDK): hears place search results.
 */
public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
