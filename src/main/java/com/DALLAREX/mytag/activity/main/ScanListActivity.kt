/*
 * Scans for nearby BLE tags and lets the user pick one to save. The activity registers itself as
 * the scan manager's callback, binds the BLE service, and starts a four-second scan once the
 * window has been laid out. Each found device that the service does not already track and whose
 * name is "MyTag" is added to the list, and pull-to-refresh repeats the scan. Choosing a row saves
 * the device, hands it to the service, opens MainActivity and finishes.
 */
package com.dallarex.mytag.activity.main

import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.dallarex.blelibrary.BleUtils
import com.dallarex.blelibrary.DeviceScanManager
import com.dallarex.blelibrary.ScanCallback
import com.dallarex.mytag.R
import com.dallarex.mytag.adapter.ScanListAdapter
import com.dallarex.mytag.activity.control.camera.ToastUtils
import com.dallarex.mytag.storage.RecordManager
import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.beans.ScanDevice
import com.dallarex.mytag.service.BluetoothLeService
import kotlinx.android.synthetic.main.activity_scan_list.*

class ScanListActivity :AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener, ScanCallback {

    private val  serviceConnection = ScanBleServiceConnection()

    private lateinit var adapter: ScanListAdapter

    // Null until bound; before then onDeviceFound cannot filter out known devices, and
    // onDeviceSelected skips the service.
    private var bluetoothLeService: BluetoothLeService? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_scan_list)
        initScanner()
        initRecyclerView()
        bindService(Intent(this, BluetoothLeService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun initScanner() {
        mTvTitle.text = getString(R.string.title_scan_device)
        DeviceScanManager.getInstance().setCallback(this)
        // Posted to the decor view so startScan runs after onCreate has returned and
        // initRecyclerView has assigned adapter; calling it directly here would touch the lateinit
        // before it is set.
        window.decorView.post(object : Runnable{
            override fun run() {
                this@ScanListActivity.startScan()
            }
        })
    }

    private fun startScan() {
        adapter.clear()
        DeviceScanManager.getInstance().startScan()
        mSwipeRefreshLayout.isRefreshing = true
        // After 4000 ms the spinner is hidden and the scan stopped, and a toast reports when
        // nothing was found.
        mSwipeRefreshLayout.postDelayed(object : Runnable{
            override fun run() {
                this@ScanListActivity.mSwipeRefreshLayout.isRefreshing = false
                DeviceScanManager.getInstance().stopScan()
                if (adapter.itemCount == 0) {
                    ToastUtils.show(this@ScanListActivity, this@ScanListActivity.getString(R.string.toast_no_device))
                }
            }
        }, 4000)
    }

    private fun initRecyclerView() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary))
        // The pull distance, in pixels, that triggers onRefresh.
        mSwipeRefreshLayout.setDistanceToTriggerSync(200)
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE)
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.view_line)
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
            mRecyclerView.addItemDecoration(dividerItemDecoration)
        }
        adapter = ScanListAdapter(this)
        this.mRecyclerView.layoutManager = LinearLayoutManager(this)
        this.mRecyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : ScanListAdapter.ScanItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                this@ScanListActivity.adapter.getItem(pos)?.let { this@ScanListActivity.onDeviceSelected(it) }
            }
        })
    }

    private fun onDeviceSelected(device: ScanDevice) {
        val swDevice = SwDevice(device.deviceMac, device.deviceName, false, null)
        // Saved to storage first, then given to the service if it is bound; finish closes the scan
        // screen once MainActivity is launched.
        RecordManager().saveDevice(swDevice)
        this.bluetoothLeService?.addDevice(swDevice)
        MainActivity.launcher.start(this, swDevice)
        this.finish()
    }

    override fun onRefresh() {
        startScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(serviceConnection)
        // The scan manager is a shared instance, so the scan is stopped and the callback cleared
        // to keep it from calling into this destroyed activity.
        DeviceScanManager.getInstance().stopScan()
        DeviceScanManager.getInstance().setCallback(null)
    }

    override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
        // Addresses the service already holds are skipped, so saved tags do not show up again.
        if (this.bluetoothLeService?.swDeviceMap?.get(device.address) != null) {
            return
        }
        try {
            // Falls back to a name parsed from the advertisement record when the device reports
            // none; only an exact "MyTag" is listed, and any exception is printed and drops that
            // result.
            val name = device.name ?: BleUtils.parseName(scanRecord)
            if ("MyTag" == name) {
                this.adapter.addDevice(device, rssi, name)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private inner class ScanBleServiceConnection : ServiceConnection {
        /**
         * Left empty, so bluetoothLeService keeps its last reference after a disconnect.
         */
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            bluetoothLeService = (service as BluetoothLeService.LocalBinder).getService()
        }
    }
}
