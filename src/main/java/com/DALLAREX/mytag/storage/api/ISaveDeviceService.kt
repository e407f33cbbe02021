/*
 * The saved tags' contract: add or replace by MAC, remove by MAC, and list them all.
 */
package com.dallarex.mytag.storage.api

import com.dallarex.mytag.beans.SwDevice

/**
 * The tags the user has added, one record per MAC address.
 */
interface ISaveDeviceService {
    /** Stores the device, replacing the record with the same MAC. */
    fun saveDevice(swDevice: SwDevice)

    /**
     * Removes the record for that MAC; an unknown MAC changes nothing.
     */
    fun clearRecord(mac: String)

    /** Detached copies of all saved tags; the runtime-only (@Ignore) fields keep their defaults. */
    fun queryAllDevice(): List<SwDevice>
}
