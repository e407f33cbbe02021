/*
 * Gets a location fix from the AMap location client, stores it on each queued lost device, then
 * stops. onCreate starts high-accuracy updates every 1000 ms. Each start request adds a device to
 * the shared loseDevices list. The first callback writes that fix to all devices queued so far,
 * then stops the service. A null fix or one with a nonzero error code also stops the service, and
 * nothing is saved.
 */
package com.dallarex.mytag.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.dallarex.mytag.beans.LoseDevice

class GaoDeLocationService: Service() {

    private lateinit var locationClient: AMapLocationClient
    private var lastRefreshTime: Long = 0
    /**
     * Filled by onStartCommand and read by the location callback; devices added after the callback
     * has run are never written.
     */
    private val loseDevices: ArrayList<LoseDevice> = ArrayList()

    override fun onCreate() {
        super.onCreate()
        initLocationClient()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun initLocationClient() {
        locationClient = AMapLocationClient(applicationContext)
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                if (location != null && location.errorCode == 0) {
                    // Stops further updates so the queued devices are saved once for this fix.
                    locationClient.stopLocation()
                    val impl = LoseDeviceServiceImpl()
                    for (loseDevice in loseDevices) {
                        loseDevice.latitude = location.latitude
                        loseDevice.longitude = location.longitude
                        impl.save(loseDevice)
                    }
                }
                // Runs on success and failure alike, so the first callback always ends the
                // service, and onDestroy then releases the client.
                stopSelf()
            }
        })
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isOnceLocation = false //是否一次定位
        option.isMockEnable = false //不允许模拟位置
        option.interval = 1000 //发起定位请求的时间
        locationClient.setLocationOption(option)
        locationClient.startLocation()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start request queues one more device. Duplicates are not filtered. A restart after
        // the process was killed brings no intent and no device.
        if (intent != null) loseDevices.add(intent.getParcelableExtra("loseDevice"))
        val stamp = System.currentTimeMillis()
        // 3 * 60 * 1000 = 180000 ms. Since the stamp starts at 0, the first request always sets
        // it, and later requests move it only after more than three minutes.
        if (stamp - lastRefreshTime > 3 * 60 * 1000) {
            lastRefreshTime = stamp
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun releaseLocationClient() {
        locationClient.stopLocation()
        locationClient.onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseLocationClient()
    }
}
