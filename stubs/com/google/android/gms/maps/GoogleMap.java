// Stand-in for Google Maps' GoogleMap: holds the camera and markers and shows them as text in SupportMapFragment's view.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    private final TextView view;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable animation;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;

    GoogleMap(TextView view) {
        this.view = view;
        render();
    }

    /** Moves the camera at once, ending any animation. */
    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        apply(update);
    }

    /** Moves the camera on the main thread's next turn. */
    public void animateCamera(CameraUpdate update) {
        stopAnimation();
        animation = () -> {
            animation = null;
            apply(update);
        };
        handler.post(animation);
    }

    /** Cancels a camera animation that has not finished. */
    public void stopAnimation() {
        if (animation != null) handler.removeCallbacks(animation);
        animation = null;
    }

    /** Shows the phone's last known location. */
    public void setMyLocationEnabled(boolean enabled) {
        // Unlike Google Maps, which throws SecurityException here when location permission is
        // missing, this stub only records the flag, and a missing permission later shows as an
        // unknown location.
        myLocationEnabled = enabled;
        render();
    }

    /** Removes all markers. */
    public void clear() {
        markers.clear();
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private void apply(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        render();
    }

    void render() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "Map %.5f, %.5f zoom %.1f%s",
                target.latitude, target.longitude, zoom, uiSettings.describe()));
        if (myLocationEnabled) {
            Location here = lastKnownLocation();
            text.append(here == null ? "\nMy location: unknown"
                    : String.format(Locale.US, "\nMy location: %.5f, %.5f", here.getLatitude(), here.getLongitude()));
        }
        for (Marker m : markers) {
            text.append(String.format(Locale.US, "\n* %s - %s (%.5f, %.5f)", m.getTitle(), m.getSnippet(),
                    m.getPosition().latitude, m.getPosition().longitude));
        }
        view.setText(text);
    }

    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
