package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in (Baidu search SDK): a keyword search inside a box.
 */
public class PoiBoundSearchOption {

	LatLngBounds bound;

	String keyword = "";

	int page = 0;

	public PoiBoundSearchOption bound(LatLngBounds bound) {
		this.bound = bound;
		return this;
	}

	public PoiBoundSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiBoundSearchOption pageNum(int page) {
		this.page = page;
		return this;
	}
}
