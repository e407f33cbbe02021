// Stand-in for Baidu's LocationClientOption: whether LocationClient uses GPS, and how often it reports.
package com.baidu.location;

public final class LocationClientOption {
    boolean openGps;
    int scanSpan;
    String coorType = "gcj02";

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Keeps the asked coordinate system's name; the stand-in's fixes stay in the providers' WGS-84. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between reports; below 1000 means one report only. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
