/*
 * Keeps five on/off settings in PrefsHelper and offers two links, one to ring choice and one to
 * power whitelisting. initViews attaches the listeners and then loads each switch from its key and
 * default. Every switch change goes through onCheckedChanged, which writes its key back. The
 * disconnect switch also broadcasts its new state, and the light switch is gated on camera
 * permission.
 */
package com.dallarex.mytag.activity.setting

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.CompoundButton
import com.dallarex.mytag.R
import com.dallarex.mytag.utils.PowerWhitelistHelper
import com.dallarex.mytag.utils.PrefsHelper
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initViews()
    }

    private fun initViews() {
        mTvTitle.text = getString(R.string.title_setting)
        // Listeners are attached before the stored values are applied. Whenever a stored value
        // differs from a switch's layout state, onCheckedChanged fires during setup, so the
        // disconnect broadcast or the camera request can happen just from opening the screen.
        mSwitchConnect.setOnCheckedChangeListener(this)
        mSwitchDisConnect.setOnCheckedChangeListener(this)
        mSwitchVibrate.setOnCheckedChangeListener(this)
        mSwitchLight.setOnCheckedChangeListener(this)
        mSwitchReConnect.setOnCheckedChangeListener(this)
        mSwitchReConnect.setOnCheckedChangeListener(this)
        mTvRing.setOnClickListener(this)
        mTvBackstage.setOnClickListener(this)
        // When nothing is stored, the disconnect tip and reconnect default to on and the other
        // three to off.
        mSwitchConnect.isChecked = PrefsHelper.get("key_connect_tip", false) as Boolean
        mSwitchDisConnect.isChecked = PrefsHelper.get("key_disconnect_tip", true) as Boolean
        mSwitchVibrate.isChecked = PrefsHelper.get("key_vibrate_tip", false) as Boolean
        mSwitchLight.isChecked = PrefsHelper.get("key_light_tip", false) as Boolean
        mSwitchReConnect.isChecked = PrefsHelper.get("key_reconnect", true) as Boolean
    }

    // The switch is found by comparing the button with each switch view.
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == mSwitchConnect) {
            PrefsHelper.put("key_connect_tip", isChecked)
        } else if (buttonView == mSwitchDisConnect) {
            PrefsHelper.put("key_disconnect_tip", isChecked)
            // The new state goes out in the "state" extra of this action each time the switch
            // changes.
            val closeIntent = Intent("com.dallarex.mytag.android.bluetooth.action.open_all_sounds")
            closeIntent.putExtra("state", isChecked)
            sendBroadcast(closeIntent)
        } else if (buttonView == mSwitchVibrate) {
            PrefsHelper.put("key_vibrate_tip", isChecked)
        } else if (buttonView == mSwitchLight) {
            // Turning it on without camera permission asks for it and shows the switch off, which
            // stores off; the user must toggle again after granting. Turning it off always stores.
            if (isChecked && !hasPermissions(arrayOf(Manifest.permission.CAMERA))) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.CAMERA), 1)
                mSwitchLight.isChecked = false
            } else {
                PrefsHelper.put("key_light_tip", isChecked)
            }
        } else if (buttonView == mSwitchReConnect) {
            PrefsHelper.put("key_reconnect", isChecked)
        }
    }

    // Returns true only when every permission in the array is granted; an empty array gives true.
    private fun hasPermissions(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onClick(view: View?) {
        if (view == mTvRing) {
            // Opened with a plain start, so no result comes back to this screen.
            startActivity(Intent(this, ChooseRingActivity::class.java))
        } else if (view == mTvBackstage) {
            // The dialog_keep_run string is handed over as the message text for the whitelist
            // prompt.
            PowerWhitelistHelper.whiteListMatters(this, getString(R.string.dialog_keep_run))
        }
    }
}
