// Stand-in for AMap's 2D AMap: holds the camera, the my-location dot and the markers, shown as text rows in MapView.
package com.amap.api.maps2d;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.Locale;

public final class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final LinearLayout rows;
    private final TextView status;
    private final UiSettings uiSettings = new UiSettings(this);
    private LocationSource locationSource;
    private MyLocationStyle myLocationStyle;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private boolean sourceActive;
    private Location myLocation;
    private long myLocationShownAt;
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10f;

    AMap(LinearLayout rows) {
        this.rows = rows;
        status = new TextView(rows.getContext());
        status.setTextColor(Color.DKGRAY);
        rows.addView(status);
        render();
    }

    public void moveCamera(CameraUpdate update) {
        zoom = update.zoom;
        render();
    }

    public void setLocationSource(LocationSource source) {
        deactivateSource();
        locationSource = source;
        activateSource();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Turns the my-location layer on (activating the LocationSource) or off. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) activateSource();
        else deactivateSource();
        render();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Adds a marker row; tapping it asks the click listener, and unless that consumes it, centres the camera on the marker. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        TextView row = new TextView(rows.getContext());
        row.setTextColor(Color.BLACK);
        row.setText(String.format(Locale.US, "%s - %s (%.5f, %.5f)", marker.getTitle(), marker.getSnippet(),
                marker.getPosition().latitude, marker.getPosition().longitude));
        if (marker.getIcon() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(row.getResources(), marker.getIcon().getBitmap()), null, null, null);
        }
        // Rows react only to taps, so a marker whose options set draggable can never be dragged
        // here; in AMap a long press on a draggable marker starts dragging it.
        row.setOnClickListener(v -> {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                target = marker.getPosition();
                render();
            }
        });
        rows.addView(row);
        return marker;
    }

    /** Removes all markers. */
    public void clear() {
        rows.removeViews(1, rows.getChildCount() - 1);
    }

    void activateSource() {
        if (sourceActive || !myLocationEnabled || locationSource == null) return;
        sourceActive = true;
        locationSource.activate(location -> {
            // The dot moves at most once per style interval
            long now = SystemClock.elapsedRealtime();
            long interval = myLocationStyle == null ? 0 : myLocationStyle.getInterval();
            if (myLocation != null && now - myLocationShownAt < interval) return;
            myLocationShownAt = now;
            myLocation = location;
            render();
        });
    }

    void deactivateSource() {
        if (!sourceActive) return;
        sourceActive = false;
        locationSource.deactivate();
    }

    void saveCamera(Bundle out) {
        out.putDoubleArray("amap_camera", new double[]{target.latitude, target.longitude, zoom});
    }

    void restoreCamera(Bundle saved) {
        double[] camera = saved.getDoubleArray("amap_camera");
        if (camera == null) return;
        target = new LatLng(camera[0], camera[1]);
        zoom = (float) camera[2];
        render();
    }

    void render() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "Map %.5f, %.5f zoom %.1f", target.latitude, target.longitude, zoom));
        if (uiSettings.isMyLocationButtonEnabled()) text.append(" [my location]");
        if (myLocationEnabled && myLocation != null) {
            text.append(String.format(Locale.US, "\nMy location: %.5f, %.5f", myLocation.getLatitude(), myLocation.getLongitude()));
        }
        status.setText(text);
    }
}
