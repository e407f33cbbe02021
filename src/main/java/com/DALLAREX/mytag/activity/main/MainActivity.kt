/*
 * Displays one tag device that arrives in the launch Intent, keeps its connection, signal,
 * battery, temperature and humidity views current from local broadcasts, and passes the user's
 * actions to a bound BluetoothLeService. The start method packs the device into a bundle extra,
 * and initDevice unpacks it during onCreate. initDevice also registers the receiver and binds the
 * service. A Handler loop runs between onResume and onPause and asks the service for RSSI every
 * two seconds. Name and head-image edits are saved through RecordManager and then pushed to the
 * service with addDevice.
 */
package com.dallarex.mytag.activity.main

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.MediaStore
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.TextView

import com.dallarex.blelibrary.BleCommands
import com.dallarex.mytag.R
import com.dallarex.mytag.activity.control.AudioRecorderActivity
import com.dallarex.mytag.activity.control.GoogleMapActivity
import com.dallarex.mytag.activity.control.camera.CameraActivity
import com.dallarex.mytag.activity.control.camera.ToastUtils
import com.dallarex.mytag.activity.setting.SettingActivity
import com.dallarex.mytag.storage.api.ISaveDeviceService
import com.dallarex.mytag.storage.RecordManager
import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.util.ImageLoader
import com.dallarex.mytag.util.ModifyNameDialog
import com.dallarex.mytag.util.FileUtils
import com.dallarex.mytag.utils.ViewUtils
import com.dallarex.mytag.service.BluetoothLeService
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 设备控制界面
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, ModifyNameDialog.NameChangeListener {

    // Drives the periodic RSSI request. onPause clears every callback it holds.
    private val handler = Handler()

    // Set from the image picked under request 0x01 and read by the 0x02 branch. It stays null
    // until a pick resolves to a path.
    private var headImagePath: String? = null

    // Assigned in initDevice and replaced by connect-state broadcasts whose MAC matches, so later
    // clicks read the latest connection flag.
    private lateinit var swDevice: SwDevice

    // Assigned a RecordManager in initDevice and used to persist name and head-image changes.
    private lateinit var saveDeviceService: ISaveDeviceService

    // Null until onServiceConnected runs. Every call goes through ?., so an action taken before
    // binding completes does nothing.
    private var bluetoothService: BluetoothLeService? = null

    // Handles the three actions registered in initDevice. RSSI updates are applied whichever
    // device sent them. Connect-state and data updates are applied only when the broadcast
    // device's MAC equals swDevice's.
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.action == null)
                return
            val device = intent.getParcelableExtra<SwDevice>("swDevice")
            when (intent.action) {
                "com.dallarex.mytag.android.bluetooth.action.action_read_rssi_device" -> {
                    // A missing rssi extra defaults to 0, which lands in the strongest bucket.
                    val rssi = intent.getIntExtra("rssi", 0)
                    // The buckets are 5 dBm wide from -60 down to -95, with inclusive lower
                    // bounds. For example, -72 fails >= -70 but meets >= -75, so ic_sign5 is
                    // shown.
                    when {
                        rssi >= -60 -> {
                            mImgRssi.setImageResource(R.drawable.ic_sign8)
                        }
                        rssi < -60 && rssi >= -65 -> {
                            mImgRssi.setImageResource(R.drawable.ic_sign7)
                        }
                        rssi < -65 && rssi >= -70 -> {
                            mImgRssi.setImageResource(R.drawable.ic_sign6)
                        }
                        rssi < -70 && rssi >= -75 -> {
                            mImgRssi.setImageResource(R.drawable.ic_sign5)
                        }
                        rssi < -75 && rssi >= -80 -> {
                            mImgRssi.setImageResource(R.drawable.ic_sign4)
                        }
                        rssi < -80 && rssi >= -85 -> {
                            mImgRssi.setImageResource(R.drawable.ic_sign3)
                        }
                        rssi < -85 && rssi >= -90 -> {
                            mImgRssi.setImageResource(R.drawable.ic_sign2)
                        }
                        rssi < -90 && rssi >= -95 -> {
                            mImgRssi.setImageResource(R.drawable.ic_sign1)
                        }
                        rssi < -95 -> {
                            mImgRssi.setImageResource(R.drawable.ic_sign0)
                        }
                    }
                }
                "com.dallarex.mytag.android.bluetooth.action.action_connect_state" -> {
                    //连接状态更新的广播
                    if (device.deviceMac == swDevice.deviceMac) {
                        // Taking the whole broadcast object keeps isConnectState and the other
                        // fields in step with the sender's copy.
                        swDevice = device
                        refreshConnectView(swDevice.isConnectState)
                    }
                }
                "com.dallarex.mytag.android.bluetooth.action.action_read_data_device" -> if (device.deviceMac == swDevice.deviceMac) {
                    //收到数据 (only this screen's tag)
                    val data = intent.getByteArrayExtra("data")
                    // The first byte is a type code and the second byte is the value. Any type
                    // code other than 0x07, 0x08 or 0x09 is ignored.
                    if (data[0].toInt() == 0x07) {
                        //电量
                        val powerText = findViewById<TextView>(R.id.mTvPower)
                        // Bytes are signed, so raw values above 127 arrive negative. Anything
                        // outside 0..100 is shown as 50%. For example, raw 0xC8 becomes -56 and is
                        // shown as 50%.
                        var power = data[1]
                        if (power > 100 || power < 0) {
                            power = 50
                        }
                        powerText.text = "${power}%"
                    } else if (data[0].toInt() == 0x08) {
                        //温度
                        val temperatureText = findViewById<TextView>(R.id.mTvTemperature)
                        // The value is printed as a signed byte, so the shown range is -128 to
                        // 127.
                        temperatureText.text = "${data[1]}℃"
                    } else if (data[0].toInt() == 0x09) {
                        //湿度
                        val humidity = findViewById<AppCompatTextView>(R.id.mTvHumidity)
                        humidity.text = "${data[1]}%"
                    }
                }
            }
        }
    }
    // The same instance is passed to bindService and to unbindService.
    private val serviceConnection: ServiceConnection = BluetoothServiceConnection()

    private inner class BluetoothServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast requires the binder to be BluetoothLeService's LocalBinder, which means the
            // service runs in this process.
            bluetoothService = (service as BluetoothLeService.LocalBinder).getService()
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bindClickListeners()
        initDevice()
    }

    /**
     * 初始化设备数据
     */
    private fun initDevice() {
        // Reads the bundle written by start. The device sits under the "swDevice" key inside it.
        val bundle = intent.getBundleExtra("bundle")
        val device: SwDevice? = bundle.getParcelable("swDevice")
        if (device != null) {
            swDevice = device
            mTvTitle.text = swDevice.deviceName
            refreshConnectView(swDevice.isConnectState)
            //初始化图片
            ImageLoader.load(swDevice.headPath, mImgHead, R.drawable.ic_head_portrait)
            saveDeviceService = RecordManager()
            //注册广播接收者
            val intentFilter = IntentFilter("com.dallarex.mytag.android.bluetooth.action.action_connect_state").apply {
                addAction("com.dallarex.mytag.android.bluetooth.action.action_read_data_device")
                addAction("com.dallarex.mytag.android.bluetooth.action.action_read_rssi_device")
            }
            // LocalBroadcastManager delivers only within this process, so these updates have to be
            // sent through it from inside the app.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
            //绑定service
            val intent = Intent(this, BluetoothLeService::class.java)
            // BIND_AUTO_CREATE creates the service if needed. The binder arrives later,
            // asynchronously, in onServiceConnected.
            bindService(intent, serviceConnection, BIND_AUTO_CREATE)
        }
    }

    /**
     * 根据状态更新界面
     */
    private fun refreshConnectView(isConnect: Boolean) {
        // When connected, ic_sign4 is shown until the first RSSI broadcast replaces it. When
        // disconnected, the lowest icon is shown.
        if (isConnect) {
            mTvConnectState.text = getString(R.string.tv_connected)
            mImgRssi.setImageResource(R.drawable.ic_sign4)
        } else {
            mTvConnectState.text = getString(R.string.tv_disconnected)
            mImgRssi.setImageResource(R.drawable.ic_sign0)
        }
    }

    //定时请求信号
    override fun onResume() {
        super.onResume()
        // The runnable reposts itself, so a request goes out every 2000 ms, the first one 2 s
        // after resume.
        handler.postDelayed(object : Runnable {
            override fun run() {
                bluetoothService?.requestRssi(swDevice.deviceMac)
                handler.postDelayed(this, 2000)
            }
        }, 2000)
    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every pending callback and message, which ends the loop. Each
        // resume starts a fresh loop, so only one runs at a time.
        handler.removeCallbacksAndMessages(null)
    }


    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        // The shared top-bar button is made visible and used as the settings entry.
        ViewUtils.setVisible(mImgRight, true)
        mImgRight.setImageResource(R.drawable.ic_setting)
        mImgRight.setOnClickListener(this)
        mImgModifyHead.setOnClickListener(this)
        mImgModifyName.setOnClickListener(this)
        mImgCamera.setOnClickListener(this)
        mImgLocation.setOnClickListener(this)
        mImgRecord.setOnClickListener(this)
        mImgCloseDevice.setOnClickListener(this)
        mImgHead.setOnClickListener(this)
    }

    // Matches the clicked view by identity against the synthetic view references.
    override fun onClick(v: View?) {
        when (v) {
            //设置界面
            mImgRight -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }
            //修改头像
            mImgModifyHead -> {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // Request code 0x01 routes the picked image to the matching branch of
                // onActivityResult.
                startActivityForResult(intent, 0x01)
            }
            //修改名称
            mImgModifyName -> {
                showModifyNameDialog()
            }
            //摄像头界面
            mImgCamera -> {
                // The camera screen is opened only on API 21 and above. Older versions get a toast
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CameraActivity.start(this, swDevice)
                } else {
                    ToastUtils.show(this, getString(R.string.toast_no_support))
                }
            }
            //地图定位
            mImgLocation -> {
                GoogleMapActivity.start(this, swDevice)
            }
            //录音
            mImgRecord -> {
                AudioRecorderActivity.start(this, swDevice)
            }
            //已连接则发送指令，否则连接设备
            mImgHead->{
                // Tapping the head sends the find command when connected, or otherwise asks
                // the service to connect.
                if (swDevice.isConnectState) {
                    // The connection flag comes from swDevice, which connect-state broadcasts keep
                    // updated.
                    bluetoothService?.writeCommand(BleCommands.findCommand(), swDevice.deviceMac)
                } else {
                    ToastUtils.show(this, getString(R.string.toast_wait_connect))
                    bluetoothService?.connectDevice(swDevice.deviceMac)
                }
            }
            //关闭设备
            mImgCloseDevice -> {
                //弹出对话框询问
                showCloseDeviceDialog()
            }
        }
    }

    /**
     * 修改结果回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is ignored, including a cancelled pick.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Request 0x01 records the picked image path and hands it on to the 0x02 update.
                0x01 -> {
                    //选取图片
                    if (data == null)
                        return
                    // A result with no URI stops here and leaves headImagePath unchanged.
                    val selectedImage = data.data ?: return
                    headImagePath = FileUtils.getPathFromUri(this, selectedImage)
                    // Calls itself directly with request code 0x02. The same result code is passed
                    // along, so the RESULT_OK check passes again.
                    onActivityResult(0x02, resultCode, data)
                }
                0x02 -> {
                    //更新头像
                    if (headImagePath != null) {
                        swDevice.headPath = headImagePath!!
                        // The device is saved locally first, then sent to the service so both
                        // copies carry the new head path.
                        saveDeviceService.saveDevice(swDevice)
                        bluetoothService?.addDevice(swDevice)
                        ImageLoader.load(swDevice.headPath, mImgHead, R.drawable.ic_head_portrait)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(serviceConnection)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    // 弹出关闭设备对话框
    private fun showCloseDeviceDialog() {
        val alertDialog = AlertDialog.Builder(this)
                .setMessage(getString(R.string.tv_close_device))
                .setPositiveButton(getString(R.string.btn_ok), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, which: Int) {
                        // Only the positive button sends the close command. The negative button
                        // has a null listener and just dismisses the dialog.
                        bluetoothService?.sendCloseCommand(swDevice.deviceMac)
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .create()
        alertDialog.show()
    }

    private fun showModifyNameDialog() {
        ModifyNameDialog().show(supportFragmentManager, "ModifyDialog")
    }

    // Follows the same order as the head-image update: the title is updated, the device is
    // persisted, then it is sent to the service.
    override fun onNameChanged(content: String) {
        swDevice.deviceName = content
        mTvTitle.text = content
        saveDeviceService.saveDevice(swDevice)
        bluetoothService?.addDevice(swDevice)
    }

    // Wraps the device in a bundle because initDevice reads it back with getBundleExtra("bundle").
    companion object launcher {
        fun start(context: Context, swDevice: SwDevice) {
            val intent = Intent(context, MainActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("swDevice", swDevice)
            intent.putExtra("bundle", bundle)
            context.startActivity(intent)
        }
    }
}
