// Stand-in for AMap's CameraUpdate: a new zoom level for AMap.moveCamera.
package com.amap.api.maps2d;

public final class CameraUpdate {
    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
