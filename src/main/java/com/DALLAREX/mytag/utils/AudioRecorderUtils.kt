/*
 * Wraps MediaRecorder. start builds and starts a recorder for a timestamped .m4a file, then posts
 * pollRunnable on the main thread, which reschedules itself every POLL_MILLIS until stop removes
 * it. The recorder field doubles as the recording flag: start returns while it is set, and the
 * poll loop ends once it is null. stop clears it before stopping, so a poll already queued finds
 * nothing to read.
 */
package com.dallarex.mytag.utils

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records the microphone into a new file under [savePath] and, while recording, reports the
 * volume (0..100) and the elapsed time to its listener every [POLL_MILLIS].
 */
class AudioRecorderUtils(private val savePath: String) {

    interface AudioStatusUpdateListener {
        fun onStatusUpdate(volume: Double, time: Long)
    }

    private var listener: AudioStatusUpdateListener? = null
    private var recorder: MediaRecorder? = null
    /**
     * Output of the current or last recording, kept so that a failed stop can delete it.
     */
    private var file: File? = null
    /**
     * Taken from elapsedRealtime, so the reported time does not jump when the wall clock changes.
     */
    private var startTime = 0L
    /**
     * Main looper, so listener calls arrive on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val pollRunnable = object : Runnable {
        override fun run() {
            val current = recorder ?: return
            // getMaxAmplitude is the peak (0..32767) since the last call; as decibels it gives
            // 0..about 90, which is the volume reported.
            val amplitude = current.maxAmplitude
            // Example: a peak of 1000 gives 20 * 3 = 60; peaks of 0 and 1 give 0 instead of taking
            // log10 of 0.
            val volume = if (amplitude > 1) 20 * Math.log10(amplitude.toDouble()) else 0.0
            listener?.onStatusUpdate(Math.min(volume, 100.0), SystemClock.elapsedRealtime() - startTime)
            // Reschedules itself; stop removes the pending run.
            handler.postDelayed(this, POLL_MILLIS)
        }
    }

    fun setOnAudioStatusUpdateListener(listener: AudioStatusUpdateListener) {
        this.listener = listener
    }

    /**
     * Starts a new recording; throws when the folder cannot be made or the recorder cannot start.
     * A recording already running goes on.
     */
    fun start() {
        if (recorder != null) return
        val dir = File(savePath)
        if (!dir.isDirectory && !dir.mkdirs()) {
            throw IllegalStateException("Cannot create $savePath")
        }
        // Named by the start time to the second; .m4a matches the MPEG-4 container set below.
        val output = File(dir, SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".m4a")
        val mediaRecorder = MediaRecorder()
        try {
            // MediaRecorder wants this order: source, format, encoder, file, then prepare and
            // start. Calls out of order throw IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(output.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            // Released on any failure so the microphone is not held, then rethrown to the caller.
            mediaRecorder.release()
            throw e
        }
        // The fields are set only after a successful start, so a failed start leaves the object
        // idle.
        recorder = mediaRecorder
        file = output
        startTime = SystemClock.elapsedRealtime()
        handler.post(pollRunnable)
    }

    /**
     * Stops and releases the recorder; does nothing when not recording.
     */
    fun stop() {
        val current = recorder ?: return
        // Cleared first, so the poll loop and a second stop both see no recorder.
        recorder = null
        handler.removeCallbacks(pollRunnable)
        try {
            current.stop()
        } catch (e: RuntimeException) {
            // stop() throws when nothing was recorded yet; the file would not play, so it goes.
            file?.delete()
        }
        // Released either way; a released recorder cannot be reused, so each start creates a new
        // one.
        current.release()
    }

    companion object {
        /**
         * Ten volume and time reports a second.
         */
        private const val POLL_MILLIS = 100L
    }
}
