/*
 * Declares the single listener that DeviceScanManager calls for every scan result.
 */
package com.dallarex.blelibrary

import android.bluetooth.BluetoothDevice

/** Receives each advertisement that DeviceScanManager sees while scanning. */
interface ScanCallback {
    fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?)
}
