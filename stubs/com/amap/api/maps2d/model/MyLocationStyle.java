// Stand-in for AMap's MyLocationStyle: how often the my-location dot may move.
package com.amap.api.maps2d.model;

public final class MyLocationStyle {
    private long interval = 1000;

    public MyLocationStyle interval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
