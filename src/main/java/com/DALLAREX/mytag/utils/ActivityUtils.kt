/*
 * Holds system queries: running services and the top activity through ActivityManager, the music
 * list from MediaStore, and hh:mm:ss formatting of a duration.
 */
package com.dallarex.mytag.utils

import android.app.ActivityManager
import android.content.Context
import android.provider.MediaStore
import com.dallarex.mytag.beans.RingBean
import java.util.Locale

object ActivityUtils {

    /** Whether a service of this app with that class name is running. */
    fun isServiceRunning(context: Context, className: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // getRunningServices is deprecated, and newer Android versions list only the caller's own
        // services; Int.MAX_VALUE asks for all that are returned.
        @Suppress("DEPRECATION")
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }

    /** Whether the top activity of the app's front task is of that class. */
    fun isTopActivity(context: Context, cls: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // getRunningTasks(1) gives at most the front task; newer Android versions restrict it to
        // the caller's tasks, and an empty result gives false.
        @Suppress("DEPRECATION")
        return manager.getRunningTasks(1).firstOrNull()?.topActivity?.className == cls.name
    }

    /** The music in the media store, by title: title, artist and file path of each. */
    fun getMusicList(context: Context): List<RingBean> {
        val list = ArrayList<RingBean>()
        @Suppress("DEPRECATION")
        val projection = arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA)
        // Only rows flagged as music, sorted by title; query may return null, and then the list is
        // empty.
        context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)?.use {
            while (it.moveToNext()) {
                // Rows without a file path are skipped; a missing title or artist becomes an empty
                // string.
                val path = it.getString(2) ?: continue
                list.add(RingBean(it.getString(0) ?: "", it.getString(1) ?: "", path))
            }
        }
        return list
    }

    /** Milliseconds as hh:mm:ss, e.g. 3723000 -> "01:02:03". */
    fun formatTime(millis: Long): String {
        val seconds = millis / 1000
        // Hours are not capped at 24: 90000000 ms gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
