/*
 * Records microphone audio into a folder on external storage, showing a volume-driven level image
 * and the elapsed time. It closes itself when the Bluetooth tag it was opened for sends a matching
 * data packet. Callers open it through start with the SwDevice in the extras. onCreate fills the
 * texts, registers the device-data receiver, builds AudioRecorderUtils with its status listener
 * and checks permissions. Recording begins at once when RECORD_AUDIO and WRITE_EXTERNAL_STORAGE
 * are granted, or from onRequestPermissionsResult after the user grants them. onDestroy stops the
 * recorder and unregisters the receiver.
 */
package com.dallarex.mytag.activity.control

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.dallarex.mytag.R
import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.utils.ActivityUtils
import com.dallarex.mytag.utils.AudioRecorderUtils
import com.dallarex.mytag.utils.ViewUtils

import kotlinx.android.synthetic.main.activity_audio_recorder.*

class AudioRecorderActivity : AppCompatActivity() {
    // MAC of the device that opened this screen; dataReceiver compares every incoming packet's
    // device against it.
    private var deviceMac: String? = null
    // Recording folder under the external storage root, built once per instance and also shown to
    // the user by initViews.
    private val savePath = Environment.getExternalStorageDirectory().absolutePath + "/MyTag/Recorder"
    private lateinit var audioRecorderUtils: AudioRecorderUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_recorder)
        initViews()
        initReceiver()
        initAudioRecorder()
        // Runs last because it may start the recorder, which needs audioRecorderUtils from
        // initAudioRecorder.
        checkPermissionsAndStart()
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        mTvTitle.text = getString(R.string.title_recorder)
        mTvSavePath.text = getString(R.string.tv_record_path) + savePath
    }

    override fun onDestroy() {
        audioRecorderUtils.stop()
        val manager = LocalBroadcastManager.getInstance(this)
        manager.unregisterReceiver(dataReceiver)
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    private fun initReceiver() {
        val swDevice = intent.getParcelableExtra<SwDevice>("swDevice")
        deviceMac = swDevice.deviceMac
        val manager = LocalBroadcastManager.getInstance(this)
        manager.registerReceiver(dataReceiver, IntentFilter("com.dallarex.mytag.android.bluetooth.action.action_read_data_device"))

    }

    private fun initAudioRecorder() {
        audioRecorderUtils = AudioRecorderUtils(savePath)
        audioRecorderUtils.setOnAudioStatusUpdateListener(object : AudioRecorderUtils.AudioStatusUpdateListener {
            override fun onStatusUpdate(volume: Double, time: Long) {
                // Maps volume onto the drawable level: volume 0 gives 3000, 50 gives 3000 + 3000 =
                // 6000, 100 gives 9000, inside the 0 to 10000 range Drawable levels use.
                val level = 3000 + 6000 * volume / 100
                mImgRecording.drawable.level = level.toInt()
                mTvRecordingTime.text = ActivityUtils.formatTime(time)
            }
        })
    }

    private fun checkPermissionsAndStart() {
        val recordAudio = Manifest.permission.RECORD_AUDIO
        val writeStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Request code 1 is the value onRequestPermissionsResult checks before acting on the
        // answer.
        if (!hasPermissions(arrayOf(recordAudio, writeStorage))) {     //没有权限
            ActivityCompat.requestPermissions(this, arrayOf(recordAudio, writeStorage), 1)
        } else {
            // The start is posted to run on the main thread after onCreate returns; if it throws,
            // the start-record row is hidden and the path text shows the tv_start_record string.
            window.decorView.post {
                try {
                    audioRecorderUtils.start()
                } catch (e: Exception) {
                    ViewUtils.setVisible(mLinStartRecord, false)
                    mTvSavePath.text = getString(R.string.tv_start_record)
                }
            }
        }
    }

    // Returns false at the first permission not granted, and true for an empty array.
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        var hasAllGranted = true
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                hasAllGranted = false
                break
            }
        }
        if (requestCode == 1) {
            if (!hasAllGranted) {
                mTvSavePath.text = getString(R.string.toast_no_permission)
                Toast.makeText(this, R.string.toast_no_permission, Toast.LENGTH_SHORT).show()
            } else {
                // Same start-and-fallback handling as the already-granted path in
                // checkPermissionsAndStart.
                try {
                    audioRecorderUtils.start()
                } catch (e: Exception) {
                    ViewUtils.setVisible(mLinStartRecord, false)
                    mTvSavePath.text = getString(R.string.tv_start_record)
                }
            }
        }
    }


    private val dataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            if ("com.dallarex.mytag.android.bluetooth.action.action_read_data_device" == action) {
                val data = intent.getByteArrayExtra("data")
                val swDevice = intent.getParcelableExtra<SwDevice>("swDevice")
                // Packets from other tags are ignored; the data array needs at least two bytes for
                // the reads below.
                if (swDevice.deviceMac == deviceMac) {
                    val dataCode = data[0]
                    val dataCmd = data[1]
                    // First byte 0xAA with a second byte of 0x02 or 0x03 ends the screen; finish
                    // leads to onDestroy, which stops the recorder.
                    if (dataCode == 0xAA.toByte() && (dataCmd == 0x02.toByte() || dataCmd == 0x03.toByte())) {
                        finish()
                    }
                }
            }
        }
    }


    companion object {
        fun start(context: Context, swDevice: SwDevice) {
            val intent = Intent(context, AudioRecorderActivity::class.java)
            // NEW_TASK lets callers that are not an Activity, such as a service context, launch
            // this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("swDevice", swDevice)
            context.startActivity(intent)
        }
    }
}
