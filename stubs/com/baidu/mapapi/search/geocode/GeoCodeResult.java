// Stand-in for Baidu's GeoCodeResult: the result of an address-to-point search (the stand-in GeoCoder makes none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public final class GeoCodeResult extends SearchResult {
    private GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
