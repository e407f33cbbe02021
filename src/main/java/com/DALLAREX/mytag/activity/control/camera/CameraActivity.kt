/*
 * Shows a full-screen activity without a title bar whose container holds a CameraFragment; start
 * launches it for a given device.
 */
package com.dallarex.mytag.activity.control.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager

import com.dallarex.mytag.R
import com.dallarex.mytag.beans.SwDevice

class CameraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_camera)
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, CameraFragment.newInstance())
                    .commit()
        }
    }

    companion object CameraLauncher {
        fun start(context: Context, swDevice: SwDevice) {
            val intent = Intent(context, CameraActivity::class.java)
            intent.putExtra("swDevice", swDevice)
            // NEW_TASK lets start be called with a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
