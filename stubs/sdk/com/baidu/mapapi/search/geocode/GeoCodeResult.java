package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in (Baidu search SDK): an address turned into a point (not asked for by the app).
 */
public class GeoCodeResult extends SearchResult {
}
