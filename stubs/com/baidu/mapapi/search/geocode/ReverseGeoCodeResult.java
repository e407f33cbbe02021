// Stand-in for Baidu's ReverseGeoCodeResult: the address android.location.Geocoder found for a point, or an error.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public final class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(ERRORNO error, String address) {
        super(error);
        // Baidu's result also offers address details and nearby POIs; this one has only the text.
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
