/*
 * A background Android service that keeps Bluetooth LE links to a set of tag devices, reconnects
 * them when they drop, raises disconnect alerts and reacts to button packets sent by a tag. A
 * connection moves through a fixed chain: connectDevice or connectDeviceAutoConnect opens a gatt
 * with the shared GattCallback. A successful connect posts DiscoverServicesTask after 100 ms, and
 * a successful discovery posts EnableNotificationTask after 300 ms. The resulting descriptor write
 * ends in markDeviceConnected. On loss, the gatt is closed and a disconnect alert is scheduled
 * 3000 ms ahead, which a reconnection within that time cancels; a reconnect is also started. Every
 * step shares swDeviceMap, gattMap, backstageHandler's thread and the silentMode, inCall and
 * flashCamera state held by the service.
 */
package com.dallarex.mytag.service

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Camera
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import android.os.Vibrator
import android.support.v4.content.LocalBroadcastManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import com.dallarex.blelibrary.BleCommands
import com.dallarex.blelibrary.BleConnector
import com.dallarex.blelibrary.BleUuids
import com.dallarex.mytag.R
import com.dallarex.mytag.activity.control.AudioRecorderActivity
import com.dallarex.mytag.activity.control.camera.CameraActivity
import com.dallarex.mytag.beans.LoseDevice
import com.dallarex.mytag.beans.RingBean
import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.utils.ActivityUtils
import com.dallarex.mytag.utils.DeviceStatusNotifier
import com.dallarex.mytag.utils.FlashlightHelper
import com.dallarex.mytag.utils.NotificationHelper
import com.dallarex.mytag.utils.PrefsHelper
import com.dallarex.mytag.utils.RingPlayer

import java.util.concurrent.ConcurrentHashMap

class BluetoothLeService : Service() {

    /**
     * 记录连接断开时的铃声的Handler
     */
    private lateinit var backstageHandler: Handler
    /**
     * 是否在通话中
     */

    private var inCall = false

    /**
     * 是否是静音模式
     */
    private var silentMode = false

    /**
     * Returns the in-memory flag, which is the inverse of the "key_disconnect_tip" preference; it
     * is loaded in initServices and changed by the open_all_sounds broadcast.
     */
    fun isSilentMode(): Boolean {

        return silentMode

    }


    /**
     * Set in initServices; it shows and cancels the disconnect notification for each device, keyed
     * by the device MAC.
     */
    private lateinit var notificationHelper: NotificationHelper

    /**
     * 已经添加的设备
     */
    val swDeviceMap = ConcurrentHashMap<String, SwDevice>()

    /**
     * 已经连接的 Gatt 映射
     */
    private val gattMap = ConcurrentHashMap<String, BluetoothGatt>()

    /**
     * 广播接收器
     */
    private val stateReceiver = StateReceiver()


    /**
     * A single callback instance serves every gatt, so each handler tells devices apart by
     * gatt.device.address.
     */
    private val gattCallback = GattCallback(this)
    /**
     * Hands this same service instance to bound clients through getService.
     */
    private val binder = LocalBinder()
    /**
     * A partial wake lock, taken for 3000 ms each time a disconnect alert is scheduled.
     */
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * Stays null when Camera.open fails; the find-event handler may release it and open it again.
     */
    private var flashCamera: Camera? = null

    /**
     * Kept so that onDestroy can unregister the same listener with LISTEN_NONE.
     */
    private lateinit var callStateListener: PhoneStateListener

    /**
     * initServices must run before registerReceivers, because the receiver's handlers use
     * backstageHandler and notificationHelper, which are lateinit and only set there.
     */
    override fun onCreate() {
        super.onCreate()
        initServices()
        registerReceivers()
        StartupSyncTask(this).execute()
    }

    /**
     * The system broadcasts go through registerReceiver. query_all_device_complete is registered
     * only with LocalBroadcastManager, so it is heard only from inside the app process. The same
     * receiver object is registered both ways, and onDestroy removes both registrations.
     */
    private fun registerReceivers() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction("com.dallarex.mytag.android.bluetooth.action.open_all_sounds")
        registerReceiver(stateReceiver, intentFilter)
        val filter = IntentFilter()
        filter.addAction("com.dallarex.mytag.android.bluetooth.action.query_all_device_complete")
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, filter)
    }

    /**
     * 初始化服务
     */
    @SuppressLint("InvalidWakeLockTag")
    private fun initServices() {
        // The tip defaults to true, so silent mode starts off when the preference has never been
        // written.
        silentMode = (PrefsHelper.get("key_disconnect_tip", true) as Boolean).not()
        notificationHelper = NotificationHelper(this).apply {
            updateSilentMode(silentMode) //是否静音
        }
        // Backstage work runs on this thread and off the main thread: the reconnect sweep with its
        // one-second sleeps, delayed service discovery, the notification descriptor write and the
        // disconnect alerts.
        val handlerThread = HandlerThread("BackstageThread").apply {
            start()//开启handler线程
        }
        backstageHandler = Handler(handlerThread.looper)
        //创建CPU唤醒锁
        wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "UKeyWakelock")
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(object :
            PhoneStateListener() {
            // Both ringing and off-hook count as being in a call, and idle clears the flag;
            // DisconnectTask reads it to decide whether to ring.
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                super.onCallStateChanged(state, incomingNumber)
                // state 当前状态 incomingNumber,貌似没有卵用
                when (state) {
                    TelephonyManager.CALL_STATE_RINGING,
                    TelephonyManager.CALL_STATE_OFFHOOK -> {
                        //有电话时候的状态
                        inCall = true
                    }
                    TelephonyManager.CALL_STATE_IDLE -> {
                        //空闲状态
                        inCall = false
                    }
                }
            }
        }.also { callStateListener = it },
            PhoneStateListener.LISTEN_CALL_STATE)

        // The camera is held from service start so that find events can switch on the flashlight;
        // if it cannot be opened, the light tip preference is turned off.
        try {
            flashCamera = Camera.open()
        } catch (e: Exception) {
            e.printStackTrace()
            //如果无法获取闪光灯对象，以后就不提示。
            PrefsHelper.put("key_light_tip", false)
        }
    }

    /**
     * 连接断开的设备
     */
    @Synchronized
    private fun connectDisconnectedDevices() {
        // The loop is posted to the backstage thread, so the one-second sleep between devices does
        // not block the caller. It only picks devices that are not connected and have connectType
        // 0. Example: three such devices have their connects started about one second apart.
        backstageHandler.post {
            swDeviceMap.values.filter {
                it.isConnectState.not() && (it.connectType == 0)
            }.forEach {
                Log.i(
                    "devtag",
                    it.deviceMac + "   " + it.deviceName + "  " + Thread.currentThread().name)
                connectDevice(it.deviceMac)
                Thread.sleep(1000)

            }

        }
    }

    @Synchronized
    fun connectDevice(address: String) {
        // Closing and removing the old gatt first keeps at most one gatt per address in gattMap.
        // The method returns without doing anything if the adapter is off. When a gatt is
        // returned, it is stored and connectType becomes 2, marking a direct attempt.
        gattMap.remove(address)?.close() // 先关闭旧连接
        try {
            Thread.sleep(50)
        } catch (ignore: InterruptedException) {
            ignore.printStackTrace()
        }
        // The 50 ms pause above separates closing the old gatt from opening the new one.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter.isEnabled.not()) {
            return
        }
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        if (bluetoothDevice == null) {
            return
        }
        BleConnector(this@BluetoothLeService)
            .connect(bluetoothDevice, false, gattCallback)?.apply {
                gattMap[address] = this
            }?.also {
                val swDevice = swDeviceMap[address]
                if (swDevice != null) {
                    swDevice.connectType = 2
                    Log.i("devtag", "the time less than 90s, Connect to $address")

                }

            }

    }
    /**
     * Takes the same steps as connectDevice but passes true and sets connectType 0, which makes
     * the device eligible for the connectDisconnectedDevices sweep.
     */
    @Synchronized
    fun connectDeviceAutoConnect(address: String) {
        gattMap.remove(address)?.close() // 先关闭旧连接
        try {
            Thread.sleep(50)
        } catch (ignore: InterruptedException) {
            ignore.printStackTrace()
        }
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter.isEnabled.not()) {
            return
        }
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        if (bluetoothDevice == null) {
            return
        }
        BleConnector(this@BluetoothLeService)
            .connect(bluetoothDevice, true, gattCallback)?.apply {
                gattMap[address] = this
            }?.also {
                val swDevice = swDeviceMap[address]
                if (swDevice != null) {
                    swDevice.connectType = 0
                    Log.i("devtag", "the time less than 90s, Connect to $address")

                }

            }

    }

    /**
     * Reached from onDescriptorWrite once notifications are enabled. Removing the callbacks posted
     * with the interned MAC token cancels a pending DisconnectTask, so a link that returns within
     * 3000 ms never alerts. connectType 1 marks a live link, so the next loss records
     * firstDisconnectTime.
     */
    @Synchronized
    private fun markDeviceConnected(address: String) {
        //取消断开警报
        backstageHandler.removeCallbacksAndMessages(address.intern())
        //播放连接警报
        playConnectRing()
        swDeviceMap[address]?.also {
            //标记为已连接
            it.connectType = 1
            it.isConnectState = true
            it.isCloseDevice = false
            //取消断开提示的通知
            notificationHelper.cancelNotification(address)
            //通知连接状态
            DeviceStatusNotifier.notifyConnectState(this@BluetoothLeService, it)
        }

    }

    /**
     * 播放连接警报铃声
     */
    private fun playConnectRing() {
        // The connect tip defaults to off, and when it is off any ring that is playing is stopped
        // instead.
        val isConnectTip = PrefsHelper.get("key_connect_tip", false)
        if (isConnectTip as Boolean) {
            val selectConnectRing = PrefsHelper.get("key_connect_ring", 1) as Int
            //默认铃声
            var uri: Uri = Uri.parse("android.resource://$packageName/${R.raw.connect1}")
            // Choice 1, or any unknown number, keeps connect1; choices 2 and 3 are built-in
            // sounds; choice 4 uses the stored custom path and falls back to connect1 when no
            // RingBean is stored.
            when (selectConnectRing) {
                2 -> uri = Uri.parse("android.resource://$packageName/${R.raw.connect2}")
                3 -> uri = Uri.parse("android.resource://$packageName/${R.raw.connect3}")
                4 -> {
                    val customConnect = PrefsHelper.get("key_custom_connect_ring_path", RingBean::class.java)
                    when (customConnect) {
                        is RingBean -> {
                            uri = Uri.parse(customConnect.ringPath)
                        }
                    }
                }
            }
            RingPlayer.getInstance().play(this, uri)

        } else {
            RingPlayer.getInstance().stop()

        }


    }

    /**
     * A new MAC is stored as not connected and a direct connect starts at once; a known MAC only
     * gets its name and head path updated, with no reconnect.
     */
    fun addDevice(bean: SwDevice) {
        val swDevice = swDeviceMap[bean.deviceMac]
        if (swDevice == null) {
            swDeviceMap[bean.deviceMac] = SwDevice(bean.deviceMac, bean.deviceName, false, null)
            connectDevice(bean.deviceMac)
        } else {
            swDevice.headPath = bean.headPath
            swDevice.deviceName = bean.deviceName

        }

    }


    /**
     * Returns false when there is no gatt, service or write characteristic; otherwise it returns
     * writeCharacteristic's result. Writes are sent without response.
     */
    fun writeCommand(commands: ByteArray, address: String): Boolean {
        val gatt = gattMap[address] ?: return false
        return gatt.getService(BleUuids.SERVICE_UUID)?.getCharacteristic(BleUuids.WRITE_UUID)?.run {
            value = commands
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            gatt.writeCharacteristic(this)
        } ?: false
    }

    /**
     * The RSSI value arrives later in onReadRemoteRssi; nothing happens when the address has no
     * gatt.
     */
    fun requestRssi(address: String) {
        gattMap[address]?.readRemoteRssi()
    }

    /**
     * 发送关闭设备命令
     */
    fun sendCloseCommand(address: String) {
        // isCloseDevice is set before the write, so the disconnect that follows goes through the
        // quiet branch of handleConnectionLost, with no alert and no reconnect. Nothing is sent
        // for an unknown address.
        BleCommands.closeDeviceCommand().also {
            swDeviceMap[address]?.apply {
                isCloseDevice = true
                writeCommand(it, address)
            }
        }
    }


    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only an intent carrying the "connectAll" extra set to true triggers the reconnect sweep;
        // the service is not restarted by the system after it is killed.
        if (intent != null && intent.getBooleanExtra("connectAll", false)) {
            connectDisconnectedDevices()
        }
        super.onStartCommand(intent, flags, startId)
        return Service.START_NOT_STICKY
    }

    /**
     * The device is removed from the map first, so a late connection callback for this address
     * finds no device and neither alerts nor reconnects.
     */
    fun removeDevice(address: String) {
        swDeviceMap.remove(address)
        closeGatt(address)
    }

    /**
     * The gatt's cache is refreshed before the gatt is closed.
     */
    private fun closeGatt(address: String) {
        gattMap.remove(address)?.also { it ->
            refreshGattCache(it)
            it.close()
        }
    }


    @Synchronized
    private fun refreshGattCache(gatt: BluetoothGatt) {
        try {
            // refresh is looked up by reflection on BluetoothGatt; any failure is only logged and
            // the close still happens.
            BluetoothGatt::class.java.getMethod("refresh").invoke(gatt)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Quitting the looper drops every pending backstage task, including scheduled disconnect
     * alerts; every open gatt is then closed and the camera, listener, receivers and player are
     * released.
     */
    override fun onDestroy() {
        super.onDestroy()
        backstageHandler.looper.quit()
        gattMap.values.forEach { it.close() }
        flashCamera?.release()
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(callStateListener, PhoneStateListener.LISTEN_NONE)
        unregisterReceiver(stateReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver)
        RingPlayer.getInstance().release()
    }

    /**
     * 广播接收器
     */
    inner class StateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            intent?.also { it ->
                when (it.action) {

                    // Screen on also stops any ring that is still playing.
                    Intent.ACTION_SCREEN_ON -> { //如果是锁屏关闭的话，就在进去的时候，重连断开的设备
                        connectDisconnectedDevices()
                        RingPlayer.getInstance().stop()
                    }
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {  //监听蓝牙开关
                        // A missing extra reads as 0, which matches neither branch.
                        when (it.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                            BluetoothAdapter.STATE_ON -> { //蓝牙开启监听
                                connectDisconnectedDevices()
                            }
                            BluetoothAdapter.STATE_OFF -> { //蓝牙关闭监听

                                // Bluetooth off resets every device to connectType 0 so that the
                                // sweep on STATE_ON picks each one up; isConnectState is not
                                // changed here.
                                swDeviceMap.values.forEach { swDevice ->
                                    swDevice.connectType = 0
                                    //通知连接状态
                                    DeviceStatusNotifier.notifyConnectState(context, swDevice)
                                }

                            }
                        }
                    }
                    "com.dallarex.mytag.android.bluetooth.action.open_all_sounds" -> { //切换全部提示音开关，更新静音模式和通知
                        // A true "state" extra turns sounds on; a false or missing one turns
                        // silent mode on. The preference is written so the choice survives a
                        // restart.
                        if (it.getBooleanExtra("state", false)) {
                            silentMode = false
                            PrefsHelper.put("key_disconnect_tip", true)
                        } else {
                            silentMode = true
                            PrefsHelper.put("key_disconnect_tip", false)
                        }
                        notificationHelper.updateSilentMode(silentMode)
                    }

                    //查询所有设备完成了
                    "com.dallarex.mytag.android.bluetooth.action.query_all_device_complete" -> {
                        // Each received device replaces the in-memory entry with the same MAC,
                        // including its connection flags, and then the sweep connects those that
                        // qualify.
                        val listDevice = it.getParcelableArrayListExtra<SwDevice>("listDevice")
                        listDevice.forEach {
                            swDeviceMap[it.deviceMac] = it
                        }
                        //去连接没链接的设备
                        connectDisconnectedDevices()
                    }


                }
            }
        }

    }

    /**
     * Lets bound clients call this service's public methods directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): BluetoothLeService {
            return this@BluetoothLeService
        }
    }

    /**
     * Holds the service so its tasks and listeners can reach the maps, handler and flags.
     */
    class GattCallback(private val service: BluetoothLeService) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.i(
                "devtag",
                "${gatt.device.address}   status: $status   newState: $newState")
            // Any other pair, including a clean disconnect, closes this gatt and goes through loss
            // handling.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery is posted to the backstage thread with a 100 ms delay instead
                // of being run inside the callback.
                service.backstageHandler.postDelayed(
                    DiscoverServicesTask(gatt), 100)//连接成功以后去搜索服务 延迟也许连接会成功
            } else {
                // The gatt is closed before loss handling, and a reconnect then opens a fresh
                // gatt.
                gatt.close()
                handleConnectionLost(gatt.device.address, status)
            }


        } // 连接状态

        /**
         * A close requested through sendCloseCommand only marks the device as disconnected, clears
         * the flag and reports the state. Any other loss alerts only when the device was connected
         * before, and reconnects when the preference allows it.
         */
        private fun handleConnectionLost(address: String, status: Int) {
            service.swDeviceMap[address]?.apply {
                if (isCloseDevice) {
                    isConnectState = false
                    isCloseDevice= false
                    DeviceStatusNotifier.notifyConnectState(service, this)
                } else {
                    if (this.isConnectState) { //如果之前的状态是连接，就去触发一次断开事件 以及推送断开状态
                        scheduleDisconnectAlert(this)
                    }
                    // The "reconnect automatically" setting; a tap on the device screen still connects.
                    if (PrefsHelper.get("key_reconnect", true) as Boolean) {
                        scheduleReconnect(this) //去走重连逻辑
                    }
                }
            }
        }

        /**
         * After a live link drops (connectType 1), the drop time is recorded and a direct connect
         * starts, which sets connectType 2. Later failures retry directly while less than 90000 ms
         * have passed since that first drop, then switch to auto connect. Example: a failure 30 s
         * after the drop retries directly; a failure at 95 s uses connectDeviceAutoConnect.
         */
        private fun scheduleReconnect(it: SwDevice) {
            if (it.connectType == 1) {
                it.firstDisconnectTime = System.currentTimeMillis()//断开的时候将当前时间赋值
                service.connectDevice(it.deviceMac)
            } else {
                val time = System.currentTimeMillis() - it.firstDisconnectTime
                if (time < 90000) {

                    service.connectDevice(it.deviceMac)
                } else {
                    service.connectDeviceAutoConnect(it.deviceMac)
                }


            }
        }

        /**
         * Only called for devices whose isConnectState was true when the link dropped.
         */
        private fun scheduleDisconnectAlert(swDevice: SwDevice) {
            service.wakeLock.acquire(3000)
            // The interned MAC is the token (the handler matches tokens by identity), so
            // markDeviceConnected can cancel this alert if the link comes back within 3000 ms. The
            // wake lock is held for the same 3000 ms so the CPU stays awake until the alert fires.
            service.backstageHandler.postAtTime(
                DisconnectTask(this, swDevice),
                swDevice.deviceMac.intern(),
                SystemClock.uptimeMillis() + 3000)
        }

        /**
         * Runs 3000 ms after a loss unless markDeviceConnected cancels it first. It marks the
         * device disconnected, shows the notification and starts GoogleLocationService with the
         * device MAC.
         */
        class DisconnectTask(
                private val gattCallback: GattCallback,
                private val swDevice: SwDevice,
        ) :
            Runnable {
            override fun run() {
                swDevice.isConnectState = false //重连失败就将状态置为未连接
                gattCallback.service.notificationHelper.showDisconnectNotification(
                    swDevice.deviceName,
                    swDevice.deviceMac) //推送弹窗
                GoogleLocationService.startService(gattCallback.service, LoseDevice(swDevice.deviceMac))
                //播放断开铃声
                if (gattCallback.service.inCall.not() && gattCallback.service.silentMode.not()) {
                    val selectDisconnectRing = PrefsHelper.get("key_disconnect_ring", 1) as Int
                    var uri: Uri = Uri.parse("android.resource://${gattCallback.service.packageName}/${R.raw.disconnect1}")
                    when (selectDisconnectRing) {
                        2 -> uri = Uri.parse("android.resource://${gattCallback.service.packageName}/${R.raw.disconnect2}")
                        3 -> uri = Uri.parse("android.resource://${gattCallback.service.packageName}/${R.raw.disconnect3}")
                        4 -> {
                            val customDisconnect = PrefsHelper.get("key_custom_disconnect_ring_path", RingBean::class.java)
                            when (customDisconnect) {
                                is RingBean -> {
                                    uri = Uri.parse(customDisconnect.ringPath)
                                }
                            }
                        }
                    }
                    RingPlayer.getInstance().play(gattCallback.service, uri)
                }

                //通知断开状态
                DeviceStatusNotifier.notifyConnectState(gattCallback.service, swDevice)
                //移除标记的runnable
                gattCallback.service.backstageHandler.removeCallbacksAndMessages(swDevice.deviceMac.intern())
            }

        }

        /**
         * Only packets from the notify characteristic of a known device are handled. Every such
         * packet, matched or not, is forwarded through notifyData at the end.
         */
        override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
        ) {
            if (BleUuids.NOTIFY_UUID == characteristic.uuid) {
                val bytes = characteristic.value
                val address = gatt.device.address

                val swDevice = service.swDeviceMap[address]
                if (swDevice == null) {
                    return
                }
                // The first byte must be 0xAA. The second byte then selects the action: 0x01 opens
                // the camera, 0x02 opens the recorder and 0x03 starts a find alert. Each screen is
                // opened only if it is not already on top.
                if (bytes.size >= 2 && bytes[0] == 0xAA.toByte()) {
                    if (bytes[1] == 0x01.toByte()) {
                        if (ActivityUtils.isTopActivity(service, CameraActivity::class.java).not()) {
                            CameraActivity.start(service, swDevice)
                        }
                    } else if (bytes[1] == 0x02.toByte()) {
                        if (ActivityUtils.isTopActivity(service, AudioRecorderActivity::class.java).not()) {
                            AudioRecorderActivity.start(service, swDevice)
                        }
                    } else if (bytes[1] == 0x03.toByte()) {
                        // The find alert is skipped while the camera or recorder screen is on top,
                        // so a button press meant for those screens does not ring.
                        if (ActivityUtils.isTopActivity(service, AudioRecorderActivity::class.java).not() && ActivityUtils.isTopActivity(
                                service, CameraActivity::class.java).not()) {
                            val selectFindRing = PrefsHelper.get("key_find_ring", 1) as Int
                            var uri: Uri = Uri.parse("android.resource://${service.packageName}/${R.raw.find1}")
                            when (selectFindRing) {
                                2 -> {
                                    uri = Uri.parse("android.resource://${service.packageName}/${R.raw.find2}")
                                }
                                3 -> {
                                    uri = Uri.parse("android.resource://${service.packageName}/${R.raw.find3}")
                                }
                                4 -> {
                                    val customFind = PrefsHelper.get("key_custom_find_ring_path", RingBean::class.java)
                                    when (customFind) {
                                        is RingBean -> {
                                            uri = Uri.parse(customFind.ringPath)
                                        }
                                    }
                                }
                            }
                            // Light and vibration tips both default to off.
                            val isLight = PrefsHelper.get("key_light_tip", false) as Boolean
                            val isVibrate = PrefsHelper.get("key_vibrate_tip", false) as Boolean
                            // The completion listener switches the flashlight off when the ring
                            // finishes, but only when the light was requested.
                            RingPlayer.getInstance().playWithCompletion(service, uri, RingCompletionListener(this, isLight))
                            if (isVibrate) {
                                (service.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(3000)
                            }
                            if (isLight) {
                                try {
                                    FlashlightHelper.turnOn(service.flashCamera, service)
                                } catch (e: Exception) {
                                    //打开闪光灯失败时释放并重新获取相机
                                    service.flashCamera?.release()
                                    // The camera is released and reopened, so the next find event
                                    // can try the flashlight again. If it cannot be reopened, there
                                    // is no flashlight until the service restarts.
                                    service.flashCamera = try { Camera.open() } catch (e: Exception) { null }
                                }
                            }
                        }


                    }
                }

                //通知收到的数据
                DeviceStatusNotifier.notifyData(service, swDevice, bytes)
            }
        }

        /**
         * Called by the player when the find ring ends.
         */
        class RingCompletionListener(private val gattCallback: GattCallback, private val isLight: Boolean) : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer?) {
                if (isLight) {
                    FlashlightHelper.turnOff(gattCallback.service.flashCamera)
                }

            }

        }

        /**
         * This is the last step of the setup chain: a write to DESCRIPTOR_UUID marks the device as
         * connected, and a write to any other descriptor drops the link.
         */
        override fun onDescriptorWrite(
                gatt: BluetoothGatt,
                descriptor: BluetoothGattDescriptor?,
                status: Int,
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            val address = gatt.device.address
            if (TextUtils.equals(descriptor?.uuid.toString(), BleUuids.DESCRIPTOR_UUID.toString())) {
                service.markDeviceConnected(address)
            } else {
                //蓝牙协议写入错误
                gatt.disconnect()
            }
        }

        /**
         * Forwards the RSSI requested by requestRssi, but only for devices still in the map.
         */
        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            super.onReadRemoteRssi(gatt, rssi, status)
            service.swDeviceMap[gatt.device.address]?.also {
                DeviceStatusNotifier.notifyRssi(service, it, rssi)
            }
        }


        /**
         * 服务查找
         *
         * @param gatt 服务
         * @param status 状态
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Enabling notifications waits 300 ms after discovery on the backstage thread; a
            // failed discovery disconnects instead.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                service.backstageHandler.postDelayed(EnableNotificationTask(this, gatt), 300)
            } else {
                //服务发现失败断开重新连接
                gatt.disconnect()
            }
        }

        /**
         * When discovery cannot be started, the link is dropped and the disconnect normally comes
         * back through onConnectionStateChange, which leads to loss handling and a reconnect.
         */
        class DiscoverServicesTask(private val gatt: BluetoothGatt) : Runnable {
            override fun run() {
                if (gatt.discoverServices().not()) {
                    gatt.disconnect()
                }
            }
        }

        class EnableNotificationTask(
                private val gattCallback: GattCallback,
                private val gatt: BluetoothGatt,
        ) : Runnable {
            override fun run() {
                // Always enables notifications; false is never passed here.
                gattCallback.postEnableNotification(gatt, true)
            }

        }

        /**
         * Notifications are enabled locally first, and then the client configuration descriptor is
         * written, with the result arriving in onDescriptorWrite. A missing descriptor drops the
         * link. A missing service or characteristic does nothing, leaving the link up without ever
         * being marked connected.
         */
        private fun postEnableNotification(
                gatt: BluetoothGatt,
                enable: Boolean,
        ) {
            val gattService = gatt.getService(BleUuids.SERVICE_UUID)
            if (gattService != null) {
                val notifyCharacteristic: BluetoothGattCharacteristic? =
                    gattService.getCharacteristic(BleUuids.NOTIFY_UUID)
                if (notifyCharacteristic != null) {
                    gatt.setCharacteristicNotification(notifyCharacteristic, enable)
                    val descriptor: BluetoothGattDescriptor? =
                        notifyCharacteristic.getDescriptor(BleUuids.DESCRIPTOR_UUID)
                    if (descriptor != null) {
                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        gatt.writeDescriptor(descriptor)
                    } else {
                        gatt.disconnect()
                    }
                }
            }
        }
    }

}
