/*
 * Shows the saved tag devices held by a bound BLE service and keeps their rows current from
 * in-process connect-state broadcasts. onCreate builds the title bar and the list, then binds and
 * starts the service. Once the binder arrives, the service's device map fills the adapter, and
 * onResume refills it on later returns. The search icon checks Bluetooth, the location providers
 * and the location permissions before opening the scan screen. A confirmed long press removes a
 * device from storage, from the service and from the list, and onDestroy undoes the binding and
 * the receiver registration.
 */
package com.dallarex.mytag.activity.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.dallarex.blelibrary.DeviceScanManager
import com.dallarex.mytag.R
import com.dallarex.mytag.adapter.DeviceListAdapter
import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.utils.ViewUtils
import com.dallarex.mytag.service.BluetoothLeService
import com.dallarex.mytag.storage.RecordManager
import kotlinx.android.synthetic.main.activity_save_list.*

class SaveListActivity : AppCompatActivity() {

    private val serviceConnection = SaveBleServiceConnection()

    // Receives the connect-state action from the local broadcast manager and passes the attached
    // SwDevice to the adapter so its row is redrawn; registration happens in bindBleService, after
    // adapter is assigned.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.action == null) return
            if (intent.action == "com.dallarex.mytag.android.bluetooth.action.action_connect_state") {
                val swDevice = intent.getParcelableExtra<SwDevice>("swDevice")
                adapter.updateDevice(swDevice)
            }
        }
    }

    // Assigned in initRecyclerView, which onCreate runs before binding the service, so the
    // receiver and the service callback can use it.
    private lateinit var adapter: DeviceListAdapter

    // Null until onServiceConnected runs, and every use goes through a safe call, so anything
    // attempted before binding completes is skipped.
    private var bluetoothLeService: BluetoothLeService? = null

    // Pending callbacks and messages on this handler are cleared in onDestroy.
    private val handler = Handler()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_save_list)
        initTitleBar()
        initRecyclerView()
        // Must come after initRecyclerView, because the service connection and the receiver both
        // write to adapter.
        bindBleService()
    }

    private fun bindBleService() {
        // When the scan manager reports it is not ready, Bluetooth is asked to turn on; enable()
        // returns at once and does not wait for the radio.
        if (!DeviceScanManager.getInstance().isReady)
            BluetoothAdapter.getDefaultAdapter().enable()
        val intent = Intent(this, BluetoothLeService::class.java)
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        // The start call below carries the "connectAll" extra.
        intent.putExtra("connectAll", true)
        // From Android O on, this start path requires the service to call startForeground shortly
        // after starting; older versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent)
        } else {
            this.startService(intent)
        }

        // Only broadcasts sent through LocalBroadcastManager in this process reach the receiver;
        // it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                IntentFilter("com.dallarex.mytag.android.bluetooth.action.action_connect_state"))
    }

    private fun initTitleBar() {
        this.mTvTitle.text = getString(R.string.title_my_device)
        ViewUtils.setVisible(mImgRight, true)
        mImgRight.setImageResource(R.drawable.ic_search)
        mImgRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!DeviceScanManager.getInstance().isReady) {
                    BluetoothAdapter.getDefaultAdapter().enable()
                }
                // With neither the network nor the GPS provider on, a dialog offers the location
                // settings and the scan screen is not opened on this tap.
                if (!isGpsOrNetworkEnabled()) {
                    showEnableLocationDialog()
                    return
                }
                this@SaveListActivity.openScanList()
            }
        })
    }

    private fun initRecyclerView() {
        adapter = DeviceListAdapter(this)
        this.mRecyclerView.layoutManager = LinearLayoutManager(this)
        this.mRecyclerView.adapter = adapter
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.view_line)
        if (drawable != null) {
            itemDecoration.setDrawable(drawable)
            mRecyclerView.addItemDecoration(itemDecoration)
        }
        // A tap opens MainActivity for the device and a long press offers to clear its record; a
        // null getItem result for the position does nothing.
        adapter.setOnItemClickListener(object : DeviceListAdapter.DeviceItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                adapter.getItem(pos)?.let {
                    MainActivity.launcher.start(this@SaveListActivity, it)
                }
            }

            override fun onItemLongClick(view: View, pos: Int) {
                showClearRecordDialog(pos)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the service is usually not bound yet, so this returns early and
        // onServiceConnected fills the list; toList takes a snapshot of the map's values.
        val devices = bluetoothLeService?.swDeviceMap?.values ?: return
        adapter.setData(devices.toList())
    }

    override fun onDestroy() {
        super.onDestroy()
        //释放handler资源
        handler.removeCallbacksAndMessages(null)
        // Pairs with bindService in bindBleService; the service was also started, so unbinding
        // alone does not stop it.
        unbindService(serviceConnection)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    private fun openScanList() {
        // Both coarse and fine location are checked; if either is missing, both are requested
        // under code 0x01 and the answer arrives in onRequestPermissionsResult.
        if (!this.hasPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION))) {
            ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION), 0x01)
        } else {
            this.startActivity(Intent(this, ScanListActivity::class.java))
        }
    }

    // Returns false at the first permission that is not granted; an empty array returns true.
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Scanning proceeds only if results came back and none is a denial. Otherwise a dialog
        // points to the app settings.
        val hasAllGranted = grantResults.isNotEmpty() && grantResults.none { it != PackageManager.PERMISSION_GRANTED }
        // Only code 0x01 is handled. For example, results [GRANTED, DENIED] or an empty array from
        // an interrupted request show the settings dialog, while [GRANTED, GRANTED] opens the scan
        // screen.
        when (requestCode) {
            0x01 -> {
                if (!hasAllGranted) {
                    this.showPermissionDialog(getString(R.string.dialog_permission_tip))
                } else {
                    this.startActivity(Intent(this, ScanListActivity::class.java))
                }
            }
        }
    }

    // The item and pos are captured at the time of the long press; on OK the stored record is
    // cleared by MAC, the service drops the device if it is bound, and the row at pos is removed.
    private fun showClearRecordDialog(pos: Int) {
        adapter.getItem(pos)?.let {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.dialog_clear_record))
            builder.setPositiveButton(R.string.btn_ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                    RecordManager().clearRecord(it.deviceMac)
                    bluetoothLeService?.removeDevice(it.deviceMac)
                    adapter.removeItem(pos)
                }
            })
            builder.setNegativeButton(R.string.btn_cancel, null)
            builder.show()
        }
    }

    private fun showPermissionDialog(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(msg)
        // Opens this package's system app-details page so the user can grant the denied
        // permissions by hand; the flags open it in a new task that stays out of history and
        // recents.
        builder.setPositiveButton(getString(R.string.btn_to_setting), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + this@SaveListActivity.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                this@SaveListActivity.startActivity(intent)
            }
        })
        builder.setNegativeButton(getString(R.string.btn_cancel), null)
        builder.show()
    }

    // True when either provider is on; for example, GPS off and network on gives true.
    private fun isGpsOrNetworkEnabled(): Boolean {
        val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isNetEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return isNetEnabled || isGpsEnabled
    }

    private fun showEnableLocationDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.dialog_msg_location)
        // There is no negative button, so the dialog closes only through OK or by being dismissed.
        builder.setPositiveButton(R.string.btn_ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this@SaveListActivity.startActivityForResult(intent, 0x02)
            }
        })
        builder.show()
    }

    //服务连接成功回调
    private inner class SaveBleServiceConnection : ServiceConnection {
        /**
         * Left empty, so bluetoothLeService keeps its last reference after a disconnect.
         */
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast to LocalBinder assumes the service runs in this process; the service's
            // current device map then fills the list.
            bluetoothLeService = (service as BluetoothLeService.LocalBinder).getService()
            val devices = bluetoothLeService?.swDeviceMap?.values ?: return
            adapter.setData(devices.toList())
        }
    }


}
