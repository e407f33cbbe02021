/*
 * Stores loss records in Realm, matched by deviceMac. save replaces any record with the same MAC
 * inside one transaction, so a reader never sees zero or two records for it. findByMac returns a
 * copy detached from the Realm, which stays usable after use closes the Realm.
 */
package com.dallarex.mytag.service

import com.dallarex.mytag.beans.LoseDevice
import com.dallarex.mytag.service.api.LoseDeviceService

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Loss records in the default Realm. Each call opens and closes its own Realm, so any thread may use it.
 */
class LoseDeviceServiceImpl : LoseDeviceService {

    override fun save(loseDevice: LoseDevice) {
        // The time is set on the caller's object, so the caller sees it too; local time to the
        // second.
        loseDevice.loseTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        write { realm ->
            realm.where(LoseDevice::class.java).equalTo("deviceMac", loseDevice.deviceMac).findAll().deleteAllFromRealm()
            // Delete and insert run in one transaction, so the replacement is all or nothing.
            realm.copyToRealm(loseDevice)
        }
    }

    override fun deleteByMac(mac: String) = write { realm ->
        realm.where(LoseDevice::class.java).equalTo("deviceMac", mac).findAll().deleteAllFromRealm()
    }

    /**
     * copyFromRealm is needed because a managed object is invalid once use closes the Realm.
     */
    override fun findByMac(mac: String): LoseDevice? = Realm.getDefaultInstance().use { realm ->
        realm.where(LoseDevice::class.java).equalTo("deviceMac", mac).findFirst()?.let { realm.copyFromRealm(it) }
    }

    private fun write(block: (Realm) -> Unit) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { block(it) }
    }
}
