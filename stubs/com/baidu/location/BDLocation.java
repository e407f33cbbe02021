// Stand-in for Baidu's BDLocation: a fix from android.location.LocationManager (WGS-84 degrees).
package com.baidu.location;

import android.location.Location;

public final class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
