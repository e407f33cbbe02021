package com.dallarex.mytag.beans

/**
 * A tag seen by a scan: its address, its name and the last signal strength (dBm) shown in the row.
 */
data class ScanDevice(val deviceMac: String, val deviceName: String, var rssi: Int)
