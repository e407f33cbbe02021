/*
 * Gets a location from the fused location provider, stores it on each lost device queued through
 * startService, then stops. onCreate builds a high-accuracy request at 1000 ms and connects a
 * GoogleApiClient. onConnected checks permission and requests updates. The first onLocationResult
 * writes the fix to all queued devices and calls stopSelf. A failed connection or missing
 * permission stops the service with nothing saved. onDestroy removes the callback and disconnects
 * the client.
 */
package com.dallarex.mytag.service

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.ActivityCompat

import com.dallarex.mytag.beans.LoseDevice
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class GoogleLocationService: Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback
    private lateinit var apiClient: GoogleApiClient
    private var lastRefreshTime: Long = 0

    private val loseDevices: ArrayList<LoseDevice> = ArrayList()

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationRequest = LocationRequest.create()
        locationRequest.interval = 1000
        locationRequest.fastestInterval = 1000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // A result with no last location saves nothing but still stops the service, so one
        // callback ends the run either way.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                val location = locationResult?.lastLocation
                location?.let {
                    val impl = LoseDeviceServiceImpl()
                    for (loseDevice in loseDevices) {
                        loseDevice.latitude = location.latitude
                        loseDevice.longitude = location.longitude
                        impl.save(loseDevice)
                    }
                }
                stopSelf()
            }
        }

        apiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
        apiClient.connect()
    }

    companion object {
        /**
         * Puts the device under the "loseDevice" key that onStartCommand reads back. The first
         * call creates the service, and each later call only adds another device to the queue.
         */
        fun startService(context: Context, loseDevice: LoseDevice) {
            val intent = Intent(context, GoogleLocationService::class.java)
            intent.putExtra("loseDevice", loseDevice)
            context.startService(intent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Devices arriving before a result comes in share that result. A restart after the process
        // was killed brings no intent and no device.
        if (intent != null) loseDevices.add(intent.getParcelableExtra("loseDevice"))
        val stamp = System.currentTimeMillis()
        // 3 * 60 * 1000 = 180000 ms. The first request always moves the stamp from 0, and later
        // ones move it only after more than three minutes.
        if (stamp - lastRefreshTime > 3 * 60 * 1000) {
            lastRefreshTime = stamp
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onConnected(bundle: Bundle?) {
        // Updates are requested only if fine or coarse location permission is granted. Either one
        // is enough. Without either, the service stops without saving any location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf()
            return
        }
        requestLocationUpdates()
    }

    /**
     * Empty, so a suspended connection neither stops the service nor asks for updates again.
     */
    override fun onConnectionSuspended(cause: Int) {

    }

    override fun onConnectionFailed(result: ConnectionResult) {
        stopSelf()
    }

    private fun stopLocationUpdates() {
        // Runs from onDestroy on every stop path, including runs that stopped on a failed
        // connection or missing permission before updates were requested.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        // The client may already be disconnected, for example after onConnectionFailed, so
        // disconnect is called only while connected.
        if (apiClient.isConnected()) {
            apiClient.disconnect()
        }
    }

    private fun requestLocationUpdates() {
        // Same check as in onConnected; without fine or coarse permission it returns without
        // requesting updates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // A null looper delivers callbacks on the calling thread's looper.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
