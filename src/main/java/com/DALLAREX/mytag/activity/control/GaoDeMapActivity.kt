/*
 * Shows on an AMap 2D map where a tag was last recorded as lost, next to the phone's own location,
 * and lets the user delete those records. onCreate reads the SwDevice from the "bundle" extra, and
 * only with one does it create the LoseDeviceService and the map. Each onResume runs a
 * LoseDeviceTask that reads the stored record off the main thread and draws it through addMarker.
 * The activity is also the map's LocationSource: the map calls activate, an AMapLocationClient
 * feeds onLocationChanged, which hands good fixes back to the map, and onPause tears the client
 * down via deactivate. MapView lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.dallarex.mytag.activity.control

import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.dallarex.mytag.R
import com.dallarex.mytag.service.api.LoseDeviceService
import com.dallarex.mytag.service.LoseDeviceServiceImpl
import com.dallarex.mytag.beans.LoseDevice
import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.utils.ViewUtils

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_location_gaode.*

class GaoDeMapActivity : AppCompatActivity(), AMapLocationListener, AMap.OnMarkerClickListener, LocationSource {
    private lateinit var aMap: AMap
    private var locationClient: AMapLocationClient? = null
    private var locationChangedListener: LocationSource.OnLocationChangedListener? = null
    private lateinit var swDevice: SwDevice
    private lateinit var loseDeviceService: LoseDeviceService
    // Task of the latest resume; a new one is built each time because an AsyncTask can execute
    // only once.
    private var loseDeviceTask: LoseDeviceTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_gaode)
        // 获取传过来的参数
        val bundle = intent.getBundleExtra("bundle")
        val swDevice = bundle.getParcelable<SwDevice>("swDevice")

        // Without a device nothing below runs, leaving swDevice, aMap and loseDeviceService
        // uninitialised; onResume guards on swDevice for that case.
        if (swDevice != null) {
            this.swDevice = swDevice
            loseDeviceService = LoseDeviceServiceImpl()
            //显示地图
            mapView.onCreate(savedInstanceState)
            // aMap is read only after mapView.onCreate above, and all later map calls go through
            // it.
            aMap = mapView.map
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12F))
            initMap()
            //初始化Title
            mTvTitle.text = getString(R.string.title_lose_goods)
            ViewUtils.setVisible(mImgRight, true)
            mImgRight.setImageResource(R.drawable.ic_delete)
            mImgRight.setOnClickListener { showClearRecordDialog() }
        }
    }

    private fun showClearRecordDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.dialog_clear_record))
        // OK deletes the stored records for this MAC and clears the map's overlays, which removes
        // the marker; cancel only closes the dialog.
        builder.setPositiveButton(R.string.btn_ok) { _, _ ->
            loseDeviceService.deleteByMac(swDevice.deviceMac)
            aMap.clear()
        }
        builder.setNegativeButton(R.string.btn_cancel, null)
        builder.show()
    }

    /**
     * 初始化地图
     */
    private fun initMap() {
        // Registering as LocationSource before enabling the my-location layer lets the map call
        // activate, which starts location updates.
        aMap.setLocationSource(this)// 设置定位监听
        val uiSettings = aMap.uiSettings
        uiSettings.isMyLocationButtonEnabled = true// 设置默认定位按钮是否显示
        aMap.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.interval(2000)
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.setOnMarkerClickListener(this)

    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // Without a device onCreate set nothing up, so there is nothing to query.
        if (!::swDevice.isInitialized) return
        //定位设备上报的位置
        loseDeviceTask = LoseDeviceTask(this)
        loseDeviceTask!!.execute()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        // Stops and destroys the location client while the screen is hidden; since locationClient
        // becomes null, a later activate builds a fresh one.
        deactivate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // locationClient is normally already null here after deactivate in onPause, and the ?.
        // call then does nothing.
        locationClient?.onDestroy()
    }

    /**
     * 定位监听
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Fixes are dropped once deactivate has nulled the listener; only errorCode 0 is passed to
        // the map, any other code is shown as a toast with its code and info.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                locationChangedListener?.onLocationChanged(amapLocation)// 显示系统小蓝点
            } else {
                val errorString = "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
        locationChangedListener = onLocationChangedListener
        // The client is built only when none exists, so repeated activate calls keep a single
        // client until deactivate resets it.
        if (locationClient == null) {
            locationClient = AMapLocationClient(this)
            val locationOption = AMapLocationClientOption()
            // 设置定位监听
            locationClient?.setLocationListener(this)
            // 设置为高精度定位模式
            locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // 设置定位参数
            locationClient?.setLocationOption(locationOption)
            // Uses the high-accuracy mode set above; startLocation begins delivering fixes to
            // onLocationChanged.
            locationClient?.startLocation()
        }
    }

    override fun deactivate() {
        locationChangedListener = null
        if (locationClient != null) {
            locationClient?.stopLocation()
            locationClient?.onDestroy()
        }
        locationClient = null
    }

    private fun addMarker(loseDevice: LoseDevice?) {
        // A null record, such as none stored or one just deleted for a connected device, leaves
        // the map as it is.
        if (loseDevice != null) {
            // Each resume queries again, so the marker of the last query is removed first.
            aMap.clear()
            val markerOption = MarkerOptions()
            markerOption.position(LatLng(loseDevice.latitude, loseDevice.longitude))
            // The info window shows the device name as title and the recorded lose time as
            // snippet.
            markerOption.title(swDevice.deviceName).snippet(loseDevice.loseTime)
            markerOption.draggable(true)
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_location)))
            aMap.addMarker(markerOption)
        }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Returning false keeps the map's default click handling for markers.
        return false
    }

    /**
     * 查询设备
     */
    class LoseDeviceTask internal constructor(activity: GaoDeMapActivity) : AsyncTask<Void, Void, LoseDevice?>() {

        /**
         * Weak reference, so a running task does not keep a closed activity alive; a cleared
         * reference ends both the background step and onPostExecute early.
         */
        private val activityRef: WeakReference<GaoDeMapActivity> = WeakReference(activity)

        override fun doInBackground(vararg params: Void): LoseDevice? {
            val activity = activityRef.get() ?: return null
            val swDevice = activity.swDevice
            // For a connected tag the stored records are deleted before the lookup below runs.
            if (swDevice.isConnectState) {
                activity.loseDeviceService.deleteByMac(swDevice.deviceMac)
            }
            return activity.loseDeviceService.findByMac(swDevice.deviceMac)
        }

        override fun onPostExecute(loseDevice: LoseDevice?) {
            val activity = activityRef.get() ?: return
            // Runs on the main thread, where the map may be changed.
            activity.addMarker(loseDevice)
        }

    }

}
