/*
 * Persists the tags in Realm. saveDevice deletes any record with the same MAC and inserts the new
 * one in a single transaction. clearRecord deletes by MAC. queryAllDevice copies all records out,
 * so they outlive the Realm that use closes.
 */
package com.dallarex.mytag.storage

import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.storage.api.ISaveDeviceService

import io.realm.Realm

/**
 * Saved tags in the default Realm. Each call opens and closes its own Realm, so any thread may use it.
 */
class RecordManager : ISaveDeviceService {

    override fun saveDevice(swDevice: SwDevice) = write { realm ->
        realm.where(SwDevice::class.java).equalTo("deviceMac", swDevice.deviceMac).findAll().deleteAllFromRealm()
        // copyToRealm stores a managed copy; the caller's object itself stays unmanaged.
        realm.copyToRealm(swDevice)
    }

    override fun clearRecord(mac: String) = write { realm ->
        realm.where(SwDevice::class.java).equalTo("deviceMac", mac).findAll().deleteAllFromRealm()
    }

    override fun queryAllDevice(): List<SwDevice> = Realm.getDefaultInstance().use { realm ->
        realm.copyFromRealm(realm.where(SwDevice::class.java).findAll())
    }

    /**
     * use closes the Realm even when the block throws, and executeTransaction cancels the
     * transaction in that case.
     */
    private fun write(block: (Realm) -> Unit) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { block(it) }
    }
}
