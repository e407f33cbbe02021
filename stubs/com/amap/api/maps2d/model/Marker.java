// Stand-in for AMap's Marker: a marker AMap shows.
package com.amap.api.maps2d.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        if (options.position == null) throw new IllegalArgumentException("no position in marker options");
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
