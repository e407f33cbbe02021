// Stand-in for AMap's UiSettings: whether the map view lists its my-location button.
package com.amap.api.maps2d;

public final class UiSettings {
    private final AMap map;
    private boolean myLocationButtonEnabled;

    UiSettings(AMap map) {
        this.map = map;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.render();
    }
}
