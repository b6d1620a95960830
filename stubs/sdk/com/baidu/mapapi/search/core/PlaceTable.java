package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's place data (the search service is not served here): a small table of
 * places in Shanghai that the search stand-ins work on.
 */
public class PlaceTable {

	private static final Object[][] ROWS = {
			{"p1", "上海火车站", "上海市静安区秣陵路303号", 31.2497, 121.4554},
			{"p2", "人民广场", "上海市黄浦区人民大道120号", 31.2304, 121.4737},
			{"p3", "东方明珠", "上海市浦东新区世纪大道1号", 31.2397, 121.4998},
			{"p4", "徐家汇地铁站", "上海市徐汇区漕溪北路", 31.1950, 121.4370},
			{"p5", "虹桥火车站", "上海市闵行区申贵路1500号", 31.1942, 121.3200},
			{"p6", "静安寺", "上海市静安区南京西路1686号", 31.2235, 121.4454},
			{"p7", "上海体育场", "上海市徐汇区天钥桥路666号", 31.1829, 121.4370},
			{"p8", "陆家嘴汽车服务中心", "上海市浦东新区东方路800号", 31.2327, 121.5209},
	};

	public static List<PoiInfo> all() {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (Object[] row : ROWS) {
			PoiInfo poi = new PoiInfo();
			poi.uid = (String) row[0];
			poi.name = (String) row[1];
			poi.address = (String) row[2];
			poi.city = "上海";
			poi.location = new LatLng((Double) row[3], (Double) row[4]);
			list.add(poi);
		}
		return list;
	}
}
