/*
 * Sends intents through LocalBroadcastManager, so only receivers in this process get them. The
 * action strings must match what receivers filter on, as CameraFragment does with
 * action_read_data_device, and receivers read the extras back under the same keys.
 */
package com.dallarex.mytag.utils

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.dallarex.mytag.beans.SwDevice

/**
 * Local broadcasts from the connection service to the screens: connection state, data frames
 * and RSSI readings, each carrying the device as "swDevice".
 */
object DeviceStatusNotifier {
    private const val PREFIX = "com.dallarex.mytag.android.bluetooth.action."
    const val ACTION_CONNECT_STATE = PREFIX + "action_connect_state"
    const val ACTION_READ_DATA = PREFIX + "action_read_data_device"
    const val ACTION_READ_RSSI = PREFIX + "action_read_rssi_device"

    fun notifyConnectState(context: Context, swDevice: SwDevice) =
        send(context, Intent(ACTION_CONNECT_STATE).putExtra("swDevice", swDevice))

    fun notifyData(context: Context, swDevice: SwDevice, data: ByteArray) =
        send(context, Intent(ACTION_READ_DATA).putExtra("swDevice", swDevice).putExtra("data", data))

    fun notifyRssi(context: Context, swDevice: SwDevice, rssi: Int) =
        send(context, Intent(ACTION_READ_RSSI).putExtra("swDevice", swDevice).putExtra("rssi", rssi))

    private fun send(context: Context, intent: Intent) {
        // sendBroadcast returns at once; registered receivers are called afterwards on the main
        // thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
