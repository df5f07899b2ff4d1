// Stand-in for the map SDK's SearchResult: the error code of a search result.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		/**
		 * Only two of the SDK's error codes.
		 */
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
