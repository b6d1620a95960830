package com.baidu.mapapi.search.poi;

/**
 * Stand-in (Baidu search SDK): a keyword search in a city.
 */
public class PoiCitySearchOption {

	String city = "", keyword = "";

	int capacity = 10, page = 0;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageCapacity(int capacity) {
		this.capacity = capacity;
		return this;
	}

	public PoiCitySearchOption pageNum(int page) {
		this.page = page;
		return this;
	}
}
