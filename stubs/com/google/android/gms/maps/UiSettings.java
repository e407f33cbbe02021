// Stand-in for Google Maps' UiSettings: which map controls the map view lists.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    private boolean zoomControls;
    private boolean compass = true;
    private boolean myLocationButton = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        map.render();
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
        map.render();
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
        map.render();
    }

    String describe() {
        return (zoomControls ? " [+/-]" : "") + (compass ? " [N]" : "") + (myLocationButton ? " [my location]" : "");
    }
}
