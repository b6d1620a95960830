package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (Baidu map helper): puts one marker per place of a search result on the map; a tap on
 * a marker reaches onPoiClick with the place's index.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap map;

	private PoiResult result;

	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(PoiResult result) {
		this.result = result;
	}

	public PoiResult getPoiResult() {
		return result;
	}

	public void addToMap() {
		markers.clear();
		for (PoiInfo poi : result.getAllPoi()) {
			markers.add((Marker) map.addOverlay(new MarkerOptions().position(poi.location).title(poi.name)));
		}
	}

	public void zoomToSpan() {
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	public boolean onMarkerClick(Marker marker) {
		int index = markers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
