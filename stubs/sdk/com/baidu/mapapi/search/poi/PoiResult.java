package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in (Baidu search SDK): one page of found places.
 */
public class PoiResult extends SearchResult {

	List<PoiInfo> page;

	int total, pages;

	public List<PoiInfo> getAllPoi() {
		return page;
	}

	public int getTotalPoiNum() {
		return total;
	}

	public int getTotalPageNum() {
		return pages;
	}
}
