/*
 * Starts BluetoothLeService once booting finishes, and only logs other broadcasts. From Android O
 * onward it uses startForegroundService, which requires the started service to call
 * startForeground promptly.
 */
package com.dallarex.mytag.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.dallarex.mytag.service.BluetoothLeService

class BootCompletedReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.i("tagdebug", "BootCompletedReceiver")
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            val service = Intent(context, BluetoothLeService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service)
            } else {
                context.startService(service)
            }
        }
    }
}
