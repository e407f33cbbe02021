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

    /** setZoomControlsEnabled(boolean). */
    public void a(boolean enabled) {
        zoomControls = enabled;
        map.render();
    }

    /** setCompassEnabled(boolean). */
    public void b(boolean enabled) {
        compass = enabled;
        map.render();
    }

    /** setMyLocationButtonEnabled(boolean). */
    public void c(boolean enabled) {
        myLocationButton = enabled;
        map.render();
    }

    String describe() {
        return (zoomControls ? " [+/-]" : "") + (compass ? " [N]" : "") + (myLocationButton ? " [my location]" : "");
    }
}
