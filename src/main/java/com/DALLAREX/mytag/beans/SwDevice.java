package com.dallarex.mytag.beans;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class SwDevice extends RealmObject implements Parcelable {

    private String deviceMac;
    private String deviceName;
    // Runtime connection state, not persisted by Realm
    @Ignore
    private boolean connectState;
    private String headPath;
    /**
     * Not stored by Realm; holds 0 until setConnectType is called.
     */
    @Ignore
    private int connectType;
    /**
     * Not stored by Realm; stays 0 until set, so a reloaded object starts from 0 again.
     */
    @Ignore
    private long firstDisconnectTime;
    /**
     * Not stored by Realm; false by default and after each load from the database.
     */
    @Ignore
    private boolean closeDevice;

    public boolean isCloseDevice() {
        return closeDevice;
    }

    public void setCloseDevice(boolean closeDevice) {
        this.closeDevice = closeDevice;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public long getFirstDisconnectTime() {
        return firstDisconnectTime;
    }

    public void setFirstDisconnectTime(long firstDisconnectTime) {
        this.firstDisconnectTime = firstDisconnectTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isConnectState() {
        return connectState;
    }

    public void setConnectState(boolean connectState) {
        this.connectState = connectState;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    /**
     * The ignored fields connectType, firstDisconnectTime and closeDevice keep their defaults of
     * 0, 0 and false here.
     */
    public SwDevice(String deviceMac, String deviceName, boolean connectState, String headPath) {
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
        this.connectState = connectState;
        this.headPath = headPath;
    }

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public SwDevice() {
    }

    @Override
    public String toString() {
        // Only four fields appear here; connectType, firstDisconnectTime and closeDevice are left
        // out of the text.
        return "SwDevice{" +
                "deviceMac='" + deviceMac + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", connectState=" + connectState +
                ", headPath='" + headPath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence (String, String, byte, String, int, long, byte) must match the reads in
        // the Parcel constructor exactly.
        dest.writeString(this.deviceMac);
        dest.writeString(this.deviceName);
        // true is written as 1 and false as 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.connectState ? (byte) 1 : (byte) 0);
        dest.writeString(this.headPath);
        dest.writeInt(this.connectType);
        dest.writeLong(this.firstDisconnectTime);
        dest.writeByte(this.closeDevice ? (byte) 1 : (byte) 0);
    }

    protected SwDevice(Parcel in) {
        this.deviceMac = in.readString();
        this.deviceName = in.readString();
        this.connectState = in.readByte() != 0;
        this.headPath = in.readString();
        this.connectType = in.readInt();
        this.firstDisconnectTime = in.readLong();
        this.closeDevice = in.readByte() != 0;
    }

    /**
     * Android locates this static field by the name CREATOR to rebuild SwDevice objects and arrays
     * from a Parcel.
     */
    public static final Creator<SwDevice> CREATOR = new Creator<SwDevice>() {

        @Override
        public SwDevice createFromParcel(Parcel source) {
            return new SwDevice(source);
        }

        @Override
        public SwDevice[] newArray(int size) {
            return new SwDevice[size];
        }
    };
}
