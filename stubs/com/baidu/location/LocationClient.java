// Stand-in for Baidu's LocationClient: fixes come from android.location.LocationManager's providers.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener providerListener = this::deliver;
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Asks the network provider, and GPS if openGps is set, for fixes every scan span. */
    public void start() {
        stop();
        List<String> all = locationManager.getAllProviders();
        // Without openGps only Android's network provider is asked; Baidu's client gets its
        // network fixes from its own Wi-Fi and cell positioning instead.
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        try {
            for (String p : providers) {
                if (all.contains(p)) locationManager.requestLocationUpdates(p, Math.max(option.scanSpan, 0), 0f, providerListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stop();
            Log.w("LocationClient", "no location permission", e);
        }
    }

    public void stop() {
        locationManager.removeUpdates(providerListener);
    }

    private void deliver(Location location) {
        if (option.scanSpan < 1000) stop();
        // The fix keeps the provider's WGS-84 degrees whatever coorType was set; Baidu's client
        // converts fixes to the chosen system.
        BDLocation fix = new BDLocation(location);
        for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(fix);
    }
}
