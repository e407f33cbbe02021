// Stand-in for AMap's AMapLocationClient: fixes come from android.location.LocationManager's providers.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener providerListener = this::deliver;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Asks the mode's enabled providers for fixes every interval; reports error 13 if none is enabled, 12 without permission. */
    public void startLocation() {
        stopLocation();
        List<String> providers = new ArrayList<>();
        // Fixes here come only from the Android LocationManager providers the mode names, unlike
        // AMap's client, which also locates from Wi-Fi and cell data through its own service.
        for (String p : option.getLocationMode().providers) {
            if (locationManager.getAllProviders().contains(p) && locationManager.isProviderEnabled(p)) providers.add(p);
        }
        if (providers.isEmpty()) {
            fail(13, "no location provider is enabled");
            return;
        }
        try {
            for (String p : providers) locationManager.requestLocationUpdates(p, option.getInterval(), 0f, providerListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            stopLocation();
            fail(12, "missing location permission");
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(providerListener);
    }

    /** Stops locating and drops the listener. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        AMapLocation result = new AMapLocation(location);
        if (!option.isMockEnable() && location.isFromMockProvider()) {
            result.setErrorCode(15);
            result.setErrorInfo("mock location is not allowed");
        }
        if (option.isOnceLocation()) stopLocation();
        if (listener != null) listener.onLocationChanged(result);
    }

    private void fail(int code, String info) {
        AMapLocation error = new AMapLocation("");
        error.setErrorCode(code);
        error.setErrorInfo(info);
        handler.post(() -> {
            if (listener != null) listener.onLocationChanged(error);
        });
    }
}
