/*
 * Holds one lost-device record: a latitude/longitude pair, a device MAC string and a time string,
 * stored by Realm as a RealmObject and passed between Android components as a Parcelable. The
 * parcel write method and the Parcel constructor must handle the same four fields in the same
 * order (double, double, String, String), and CREATOR rebuilds instances from that layout.
 */
package com.dallarex.mytag.beans;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class LoseDevice extends RealmObject implements Parcelable {

    private double latitude;
    private double longitude;
    private String deviceMac;
    private String loseTime;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getLoseTime() {
        return loseTime;
    }

    public void setLoseTime(String loseTime) {
        this.loseTime = loseTime;
    }

    /**
     * Sets only the MAC, so latitude and longitude stay 0.0 and loseTime stays null until their
     * setters run.
     */
    public LoseDevice(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    /**
     * Realm needs a public no-argument constructor to build managed instances of a RealmObject
     * subclass.
     */
    public LoseDevice() {
    }

    @Override
    public String toString() {
        return "LoseDevice{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", deviceMac='" + deviceMac + '\'' +
                ", loseTime='" + loseTime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the flattened content carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor, or fields land in the wrong
        // members.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.deviceMac);
        dest.writeString(this.loseTime);
    }

    protected LoseDevice(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.deviceMac = in.readString();
        this.loseTime = in.readString();
    }

    public static final Creator<LoseDevice> CREATOR = new Creator<LoseDevice>() {

        @Override
        public LoseDevice createFromParcel(Parcel source) {
            return new LoseDevice(source);
        }

        @Override
        public LoseDevice[] newArray(int size) {
            return new LoseDevice[size];
        }
    };
}
