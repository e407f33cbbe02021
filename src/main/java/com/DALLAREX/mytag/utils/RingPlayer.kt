/*
 * Keeps one shared MediaPlayer in a singleton. Each playWithCompletion first releases the previous
 * player, then prepares and starts a new one synchronously, and stores it only once it has
 * started. playWithCompletion, stop and release are synchronized on the instance, so calls from
 * different threads do not interleave.
 */
package com.dallarex.mytag.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log

/**
 * Plays one ring at a time: a new ring stops the one before. A ring that cannot be played
 * (missing file, bad uri) is logged and skipped.
 */
class RingPlayer private constructor() {

    /**
     * Null when nothing has started or after release. A player that failed to start is never
     * stored here.
     */
    private var player: MediaPlayer? = null

    fun play(context: Context, uri: Uri) {
        playWithCompletion(context, uri, null)
    }

    @Synchronized
    fun playWithCompletion(context: Context, uri: Uri, listener: MediaPlayer.OnCompletionListener?) {
        release()
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(context, uri)
            mediaPlayer.setOnCompletionListener(listener)
            // prepare() blocks until the source is ready, and the instance lock stays held
            // meanwhile.
            mediaPlayer.prepare()
            mediaPlayer.start()
            player = mediaPlayer
        } catch (e: Exception) {
            Log.w("RingPlayer", "cannot play $uri", e)
            // The failed player is freed here, because it was never stored where release() could
            // reach it.
            mediaPlayer.release()
        }
    }

    /** Stops the ring that is playing, if any. */
    @Synchronized
    fun stop() {
        // Stopping leaves the player allocated. Only release() or the next play frees it.
        player?.takeIf { it.isPlaying }?.stop()
    }

    /** Stops and frees the player. */
    @Synchronized
    fun release() {
        player?.release()
        player = null
    }

    companion object {
        private val instance = RingPlayer()

        @JvmStatic
        fun getInstance(): RingPlayer = instance
    }
}
