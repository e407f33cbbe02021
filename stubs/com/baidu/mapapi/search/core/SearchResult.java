// Stand-in for Baidu's SearchResult: the base of search results, with the error of the search.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        /**
         * Three codes only; Baidu's ERRORNO has many more, such as KEY_ERROR.
         */
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }

    public ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
