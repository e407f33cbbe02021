package com.DALLAREX.bluetoothapp;

/**
 * Holds the two permission names as string constants, so code can refer to them without writing
 * the literals.
 */
public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String MAPS_RECEIVE="com.DALLAREX.bluetoothapp.permission.MAPS_RECEIVE";
    }
}
