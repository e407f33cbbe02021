/*
 * Starts a GATT client link to a device and asks for the LE transport where the platform lets the
 * caller choose one.
 */
package com.dallarex.blelibrary

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.os.Build

/**
 * Opens a GATT link to a tag over LE. Returns null when the link cannot be started.
 */
class BleConnector(context: Context) {
    /**
     * Holds the application context rather than the caller's, so a short-lived screen is not kept
     * alive by the connector.
     */
    private val context = context.applicationContext

    fun connect(device: BluetoothDevice, autoConnect: Boolean, callback: BluetoothGattCallback): BluetoothGatt? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE)
        } else {
            device.connectGatt(context, autoConnect, callback)
        }
}
