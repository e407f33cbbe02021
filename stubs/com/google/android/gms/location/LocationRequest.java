// Stand-in for Google Play services' LocationRequest: how often and how precisely FusedLocationProviderClient asks for fixes.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Google's defaults: one hour, ten minutes, balanced power (102)
    private long interval = 3_600_000;
    private long fastestInterval = 600_000;
    private int priority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Returns void here; the library's setters return the LocationRequest so calls can chain.
     */
    public void setInterval(long millis) {
        interval = millis;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long millis) {
        fastestInterval = millis;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
