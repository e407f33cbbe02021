// Stand-in for AMap's CameraUpdateFactory: builds camera changes for AMap.
package com.amap.api.maps2d;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom);
    }
}
