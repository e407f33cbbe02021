/*
 * Full-screen launch screen that fades to SaveListActivity once the Bluetooth side is ready. If
 * BluetoothLeService already runs, a handler switches after one second. Otherwise the activity
 * starts the service and switches when the query-all-devices-complete action arrives on the local
 * broadcast bus. onDestroy drops any pending switch and the receiver.
 */
package com.dallarex.mytag.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.dallarex.mytag.R
import com.dallarex.mytag.activity.main.SaveListActivity
import com.dallarex.mytag.utils.ActivityUtils
import com.dallarex.mytag.service.BluetoothLeService

class WelcomeActivity : AppCompatActivity() {

    /**
     * Created on the main thread, so the delayed switch runs there; onDestroy removes all its
     * messages so no switch fires after the activity is gone.
     */
    private val handler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_welcome)
        if (ActivityUtils.isServiceRunning(this, BluetoothLeService::class.java.name)) {
            handler.postDelayed({
                startActivity(Intent(this@WelcomeActivity, SaveListActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }, 1000)
        } else {
            val manager = LocalBroadcastManager.getInstance(this)
            // Registered before the service is started, so a completion broadcast sent right after
            // start-up already finds the receiver in place.
            manager.registerReceiver(receiver, IntentFilter("com.dallarex.mytag.android.bluetooth.action.query_all_device_complete"))
            //开启服务
            val service = Intent(this, BluetoothLeService::class.java)
            // From API 26 startForegroundService is used, and the service must then call
            // startForeground in time or the system stops the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service)   //必须在5s之内收到通知
            } else {
                startService(service)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        val manager = LocalBroadcastManager.getInstance(this)
        manager.unregisterReceiver(receiver)
    }

    private val receiver = object : BroadcastReceiver() {
        // Ignores null intents or actions; the completion action runs the same fade and finish as
        // the delayed path, so both ways out match.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            if ("com.dallarex.mytag.android.bluetooth.action.query_all_device_complete" == action) {
                startActivity(Intent(this@WelcomeActivity, SaveListActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }
    }
}
