/*
 * Turns the torch on and off on a camera that the caller opens and keeps; this object neither
 * opens nor releases it.
 */
package com.dallarex.mytag.utils

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera

/**
 * Switches the camera's flash as a torch. Without a camera, or on a device without a flash,
 * nothing happens.
 */
object FlashlightHelper {

    fun turnOn(camera: Camera?, context: Context) {
        if (camera == null || !context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) return
        // The parameters are read, changed and written back as a whole.
        camera.parameters = camera.parameters.apply { flashMode = Camera.Parameters.FLASH_MODE_TORCH }
        // Many devices light the torch only while a preview runs.
        camera.startPreview()
    }

    fun turnOff(camera: Camera?) {
        if (camera == null) return
        camera.parameters = camera.parameters.apply { flashMode = Camera.Parameters.FLASH_MODE_OFF }
        // The preview is stopped too, undoing the start in turnOn.
        camera.stopPreview()
    }
}
