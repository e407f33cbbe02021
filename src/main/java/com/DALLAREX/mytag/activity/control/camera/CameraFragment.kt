/*
 * Runs a camera screen whose preview needs two things that can arrive in either order. One is the
 * camera, opened in onResume or after permissions are granted. The other is the SurfaceTexture the
 * view hands over. Both paths call startPreview, which waits until the other has arrived. The
 * previewing flag is shared by preview start, the shutter and surface teardown, so a shutter press
 * or tag frame while a picture is pending is dropped. onPause unregisters the local receiver and
 * releases the camera, so each resume opens the camera afresh; the picture callback saves the JPEG
 * and then restarts the preview.
 */
package com.dallarex.mytag.activity.control.camera

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.dallarex.mytag.R
import com.dallarex.mytag.beans.SwDevice
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Camera preview with the legacy Camera API in an [AutoFitTextureView]. The shutter button, and
 * the tag's 0xAA 0x03 frame from the device in the activity's "swDevice" extra, take a picture
 * that is saved as a JPEG under MyTag/Camera on external storage.
 */
class CameraFragment : Fragment(), TextureView.SurfaceTextureListener {

    private lateinit var textureView: AutoFitTextureView
    /**
     * Non-null from a successful openCamera until closeCamera; openCamera returns early while it
     * is set.
     */
    private var camera: Camera? = null
    /**
     * The view's texture between onSurfaceTextureAvailable and onSurfaceTextureDestroyed;
     * startPreview cannot run without it.
     */
    private var surface: SurfaceTexture? = null
    /**
     * True only between a successful startPreview and the next takePicture, closeCamera or surface
     * loss; it gates both startPreview and takePicture.
     */
    private var previewing = false
    /**
     * MAC of the tag this screen belongs to; when the activity has no swDevice extra it stays null
     * and no broadcast can trigger the shutter.
     */
    private var deviceMac: String? = null

    private val dataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts without a data byte array are ignored.
            val data = intent?.getByteArrayExtra("data") ?: return
            val swDevice = intent.getParcelableExtra<SwDevice>("swDevice")
            // Only this screen's tag counts; its 0xAA 0x03 frame (the tag's button) is the shutter.
            if (deviceMac != null && swDevice?.deviceMac == deviceMac && data.size >= 2
                    && data[0] == 0xAA.toByte() && data[1] == 0x03.toByte()) {
                takePicture()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textureView = view.findViewById(R.id.mTextureView)
        textureView.surfaceTextureListener = this
        view.findViewById<View>(R.id.mBtnShutter).setOnClickListener { takePicture() }
        // Read here, before onResume registers the receiver, so dataReceiver can already filter on
        // it.
        deviceMac = activity?.intent?.getParcelableExtra<SwDevice>("swDevice")?.deviceMac
        if (!hasPermissions()) {
            // Request code 1 is the only one onRequestPermissionsResult acts on; the camera itself
            // opens in onResume or after the grant.
            requestPermissions(PERMISSIONS, 1)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on each resume and removed in onPause, so tag frames trigger the shutter only
        // while the screen is in front.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(dataReceiver,
                IntentFilter("com.dallarex.mytag.android.bluetooth.action.action_read_data_device"))
        if (hasPermissions()) {
            openCamera()
        }
    }

    override fun onPause() {
        // The receiver goes before the camera, so no frame is handled while the camera is being
        // released.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(dataReceiver)
        closeCamera()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 1) return
        // Any denial, or an empty result, shows a toast and closes the activity.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            ToastUtils.show(requireContext(), getString(R.string.toast_no_permission))
            activity?.finish()
        } else if (isResumed) {
            // If the grant arrives while the fragment is not resumed, onResume opens the camera
            // later instead.
            openCamera()
        }
    }

    private fun hasPermissions() = PERMISSIONS.all {
        ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Opens the first back camera (else the first camera), turns preview and picture to the
     * display's rotation and sizes the view to the preview's ratio.
     */
    private fun openCamera() {
        // A second call, for example from both onResume and the permission result, opens nothing
        // twice.
        if (camera != null) return
        val count = Camera.getNumberOfCameras()
        val info = Camera.CameraInfo()
        // The lambda fills info for each id as it goes; with no back camera the search yields null
        // and id 0 is used.
        val cameraId = (0 until count).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        } ?: 0
        // With zero cameras, or when open throws, opened is null; getCameraInfo runs again so info
        // describes the chosen id rather than the last one scanned.
        val opened = if (count == 0) null else try {
            Camera.getCameraInfo(cameraId, info)
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            null
        }
        if (opened == null) {
            ToastUtils.show(requireContext(), getString(R.string.toast_no_camera))
            return
        }
        val degrees = when (requireActivity().windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        // Example: a back camera mounted at 90 with the display at 90 gives (90 - 90 + 360) % 360
        // = 0; a front camera at 270 with the display at 90 gives (270 + 90) % 360 = 0. This value
        // also rotates the saved JPEG.
        val rotation = if (front) (info.orientation + degrees) % 360 else (info.orientation - degrees + 360) % 360
        // The front camera's preview is mirrored, so it turns the other way.
        opened.setDisplayOrientation(if (front) (360 - rotation) % 360 else rotation)
        val params = opened.parameters
        params.setRotation(rotation)
        if (params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        // getParameters hands out a copy, so the changes take effect only when written back here.
        opened.parameters = params
        params.previewSize?.let {
            // When the picture is turned by 90 or 270, width and height swap: a 1280x720 preview
            // at rotation 90 sizes the view as 720:1280.
            if (rotation % 180 == 0) textureView.setAspectRatio(it.width, it.height)
            else textureView.setAspectRatio(it.height, it.width)
        }
        // Assigned only after setup, so startPreview never sees a half-configured camera.
        camera = opened
        startPreview()
    }

    /** Starts the preview once both the camera and the view's surface are there. */
    private fun startPreview() {
        // Returns quietly while the camera or the surface is missing; whichever arrives second
        // calls this again.
        val current = camera ?: return
        val texture = surface ?: return
        // Stops the texture being set twice when both openCamera and onSurfaceTextureAvailable
        // call in.
        if (previewing) return
        try {
            current.setPreviewTexture(texture)
            current.startPreview()
            previewing = true
        } catch (e: IOException) {
            ToastUtils.show(requireContext(), getString(R.string.toast_no_camera))
        }
    }

    private fun closeCamera() {
        // A released Camera cannot be used again, so the field is cleared and the flag reset for
        // the next openCamera.
        camera?.release()
        camera = null
        previewing = false
    }

    /** Only while the preview runs; taking a picture stops it until the JPEG has come. */
    private fun takePicture() {
        val current = camera ?: return
        if (!previewing) return
        // Application context, because the callback can run after the fragment is detached, where
        // requireContext would throw.
        val appContext = requireContext().applicationContext
        // Cleared before the call, so a second press or frame while the JPEG is pending returns at
        // the check above.
        previewing = false
        try {
            // Only the JPEG callback is given; the capture stops the preview, so the callback
            // restarts it after saving.
            current.takePicture(null, null, Camera.PictureCallback { data, _ ->
                savePicture(appContext, data)
                // Restarts only if the camera and the surface are both still set.
                startPreview()
            })
        } catch (e: RuntimeException) {
            ToastUtils.show(appContext, appContext.getString(R.string.toast_photo_failed))
            // takePicture throws when the camera cannot capture; restarting the preview lets the
            // shutter work again.
            startPreview()
        }
    }

    private fun savePicture(context: Context, data: ByteArray) {
        // Beside the recorder's MyTag/Recorder folder.
        val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/MyTag/Camera")
        // The millisecond part keeps two pictures taken in the same second in separate files.
        val file = File(dir, "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + ".jpg")
        try {
            // A missing folder that cannot be made counts as a write failure and gives the failure
            // toast.
            if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create $dir")
            FileOutputStream(file).use { it.write(data) }
            // Makes the new file visible to gallery apps; no completion callback is needed.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
            ToastUtils.show(context, context.getString(R.string.toast_photo_saved, file.absolutePath))
        } catch (e: IOException) {
            ToastUtils.show(context, context.getString(R.string.toast_photo_failed))
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        // Whichever of this and openCamera comes second starts the preview.
        surface = texture
        startPreview()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        // Returning true lets the view release the texture, so the preview is stopped first; the
        // camera itself stays open until onPause.
        surface = null
        camera?.stopPreview()
        previewing = false
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    companion object {
        /**
         * Camera for the preview, storage write for saving the JPEG on external storage.
         */
        private val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        fun newInstance() = CameraFragment()
    }
}
