/*
 * Shows a lost device's last recorded position on a Google map. The device arrives in the
 * launcher's intent bundle, and onCreate creates the record service and a background loader, then
 * requests the map asynchronously. The loader starts only once onMapReady has stored the map. It
 * looks up the record by MAC off the main thread and passes it to drawMarker on the main thread.
 * The delete button clears both the records and the map markers, and onDestroy stops map work and
 * cancels the loader.
 */
package com.dallarex.mytag.activity.control

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.widget.ImageView

import com.dallarex.mytag.R
import com.dallarex.mytag.service.LoseDeviceServiceImpl
import com.dallarex.mytag.service.api.LoseDeviceService
import com.dallarex.mytag.beans.LoseDevice
import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.utils.ViewUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings

import java.lang.ref.WeakReference

class GoogleMapActivity : AppCompatActivity(), OnMapReadyCallback {
    private lateinit var map: GoogleMap
    private lateinit var swDevice: SwDevice

    private lateinit var loseDeviceService: LoseDeviceService

    private lateinit var loadTask: LoseDeviceLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_map)

        // The keys "bundle" and "swDevice" must match those written by start; with no device,
        // onCreate returns before the service, loader and views are set up.
        val swDevice = intent.getBundleExtra("bundle").getParcelable<SwDevice>("swDevice")
        swDevice?.let {
            this.swDevice = it
        } ?: return

        loseDeviceService = LoseDeviceServiceImpl()
        loadTask = LoseDeviceLoader(this)

        setupViews()

        checkPlayServices()
    }

    private fun setupViews() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives later through onMapReady, so the map field must not be read before that
        // callback.
        mapFragment.getMapAsync(this)
        findViewById<AppCompatTextView>(R.id.mTvTitle).text = getString(R.string.title_lose_goods)
        ViewUtils.setVisible(findViewById(R.id.mImgRight), true)
        findViewById<ImageView>(R.id.mImgRight).setImageResource(R.drawable.ic_delete)
        findViewById<ImageView>(R.id.mImgRight).setOnClickListener { showClearDialog() }
    }

    /**
     * Returns true only when Play services report SUCCESS; a user-resolvable error shows the
     * library's fix dialog and keeps the activity open, and any other error finishes it.
     */
    private fun checkPlayServices(): Boolean {
        val api = GoogleApiAvailability.getInstance()
        val resultCode = api.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(resultCode)) {
                api.getErrorDialog(this, resultCode, 0).show()
            } else {
                finish()
            }
            return false
        }
        return true
    }

    override fun onMapReady(map: GoogleMap) {
        this.map = map
        // Zoom is set first so the following animation keeps level 13 and only pans to the fixed
        // starting coordinate.
        this.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(13f))
        val deviceLocation = com.google.android.gms.maps.model.LatLng(22.55268180508196, 114.07622019165044)
        this.map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(deviceLocation))
        // The own-location layer is enabled only with a location permission granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true)
        }
        val uiSettings: UiSettings = this.map.uiSettings
        uiSettings.setZoomControlsEnabled(true)
        uiSettings.setCompassEnabled(true)
        uiSettings.setMyLocationButtonEnabled(true)

        // The loader starts only after the map is assigned, because its result goes to drawMarker,
        // which adds markers to the map.
        loadTask.execute()
    }

    private fun showClearDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.dialog_clear_record))
        builder.setPositiveButton(R.string.btn_ok
        ) { _, _ ->
            loseDeviceService.deleteByMac(swDevice.deviceMac)
            this.map.clear()
        }
        builder.setNegativeButton(R.string.btn_cancel, null)
        builder.show()
    }

    /**
     * A null record draws nothing; otherwise one marker goes at the record's latitude and
     * longitude, titled with the device name with loseTime as its snippet, and the camera jumps
     * there.
     */
    private fun drawMarker(device: LoseDevice?) {
        device?.let {
            val location = com.google.android.gms.maps.model.LatLng(device.latitude, device.longitude)
            val markerOptions = com.google.android.gms.maps.model.MarkerOptions().position(location)
            map.addMarker(markerOptions.title(swDevice.deviceName).snippet(device.loseTime))
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(location))
        }
    }

    companion object GoogleMapLauncher {
        /**
         * Wraps the device in a nested Bundle under "bundle", the layout onCreate reads back.
         */
        fun start(context: Context, swDevice: SwDevice) {
            val intent = Intent(context, GoogleMapActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("swDevice", swDevice)
            intent.putExtra("bundle", bundle)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // If onMapReady never ran, reading the lateinit map throws, and the empty catch
            // absorbs that so destruction continues.
            map.stopAnimation()
            map.clear()
        } catch (e: Exception) {}
        // After cancel, AsyncTask delivers onCancelled instead of onPostExecute, so drawMarker is
        // not reached for a destroyed activity. Without a device onCreate never made the task.
        if (::loadTask.isInitialized) loadTask.cancel(true)
    }

    /**
     * A nested rather than inner class holding the activity only weakly, so a running lookup does
     * not keep a finished activity in memory; once the activity is gone, both callbacks return
     * early.
     */
    class LoseDeviceLoader(activity: GoogleMapActivity) : AsyncTask<Void, Void, LoseDevice?>() {
        private val activityRef: WeakReference<GoogleMapActivity> = WeakReference(activity)

        override fun onPostExecute(result: LoseDevice?) {
            val activity = activityRef.get() ?: return
            activity.drawMarker(result)
        }

        override fun doInBackground(vararg params: Void?): LoseDevice? {
            val activity = activityRef.get() ?: return null
            val swDevice = activity.swDevice
            // For a device in connected state, the lookup runs only after deleteByMac for its MAC.
            if (swDevice.isConnectState) {
                activity.loseDeviceService.deleteByMac(swDevice.deviceMac)
            }
            return activity.loseDeviceService.findByMac(swDevice.deviceMac)
        }
    }
}
