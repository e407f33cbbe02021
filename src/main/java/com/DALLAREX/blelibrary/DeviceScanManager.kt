/*
 * Wraps the platform LE scanner in one process-wide instance and forwards each result to a single
 * app-level ScanCallback. startScan and stopScan pass the same leCallback object, and the scanner
 * matches a stop to its start by that object. The callback can be swapped or cleared at any time,
 * and results that arrive while it is null are dropped.
 */
package com.dallarex.blelibrary

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult

/**
 * One LE scan for the whole app, over the default adapter's BluetoothLeScanner. Each result is
 * handed to the callback set with setCallback.
 */
class DeviceScanManager private constructor() {

    private var callback: ScanCallback? = null

    private val leCallback = object : android.bluetooth.le.ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // scanRecord can be null, and then null is passed on; BleUtils.parseName accepts null.
            callback?.onDeviceFound(result.device, result.rssi, result.scanRecord?.bytes)
        }
    }

    /** True when the Bluetooth adapter exists and is on. */
    val isReady: Boolean
        get() = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    fun setCallback(callback: ScanCallback?) {
        this.callback = callback
    }

    /** Starts scanning; does nothing when Bluetooth is off. */
    fun startScan() {
        // bluetoothLeScanner is null while the adapter is off, so the safe call also covers a
        // switch-off between the check and the call.
        if (isReady) BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner?.startScan(leCallback)
    }

    fun stopScan() {
        // The scanner refuses calls once Bluetooth is off; the scan has ended with it then.
        if (isReady) BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner?.stopScan(leCallback)
    }

    companion object {
        /**
         * Created eagerly when the companion loads, so getInstance never returns null.
         */
        private val instance = DeviceScanManager()

        @JvmStatic
        fun getInstance(): DeviceScanManager = instance
    }
}
