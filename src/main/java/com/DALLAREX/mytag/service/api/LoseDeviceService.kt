/*
 * The loss records' contract: callers save and look up where a tag was lost by MAC, and remove the
 * record when it is no longer wanted.
 */
package com.dallarex.mytag.service.api

import com.dallarex.mytag.beans.LoseDevice

/**
 * Where each tag was lost: one record per MAC address.
 */
interface LoseDeviceService {
    /** Stamps the loss time on the device and stores it, replacing the record with the same MAC. */
    fun save(loseDevice: LoseDevice)

    /**
     * Removes the MAC's record; a MAC with no record changes nothing.
     */
    fun deleteByMac(mac: String)

    /** A detached copy of the MAC's record, or null. */
    fun findByMac(mac: String): LoseDevice?
}
