package com.baidu.mapapi.search.core;

/**
 * Stand-in (Baidu search SDK): the outcome of a search.
 */
public class SearchResult {

	public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

	public ERRORNO error = ERRORNO.NO_ERROR;
}
