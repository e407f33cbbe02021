/*
 * Posts the service's notifications. Construction registers three channels on API 26+ and calls
 * startForeground with an ongoing running notice, before any other method runs.
 * showDisconnectNotification and cancelNotification then add and remove one alert per tag. The
 * only state shared between calls is silentMode, set through updateSilentMode. It picks the
 * channel and priority for each later alert and leaves alerts already shown as they are.
 */
package com.dallarex.mytag.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.dallarex.mytag.R

/**
 * The connection service's notifications. Creating it brings the service to the foreground,
 * which a service started with startForegroundService must do within 5 s. Disconnect alerts
 * are one per device (tagged by MAC) and only vibrate, as the service plays the ring itself; in
 * silent mode they are shown quietly.
 */
class NotificationHelper(private val service: Service) {

    private val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Read only when an alert is built. It stays false until updateSilentMode is called, so alerts
     * start on the alert channel.
     */
    private var silentMode = false

    init {
        // Channels exist only from API 26. Below that, the priority and defaults set on each
        // builder decide how an alert behaves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_RUNNING,
                    service.getString(R.string.service_channel_running), NotificationManager.IMPORTANCE_LOW))
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ALERT,
                    service.getString(R.string.service_channel_alert), NotificationManager.IMPORTANCE_HIGH).apply {
                // An app cannot change a channel's sound once the channel is created, so this
                // vibration-only setting holds for every alert posted to it.
                setSound(null, null)
                enableVibration(true)
            })
            manager.createNotificationChannel(NotificationChannel(CHANNEL_SILENT,
                    service.getString(R.string.service_channel_silent), NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(service, CHANNEL_RUNNING)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.service_running))
                .setOngoing(true)
                .build()
        // Must come after the channels are created, because the running notice posts to
        // CHANNEL_RUNNING, which has to exist first on API 26+.
        service.startForeground(FOREGROUND_ID, notification)
    }

    fun updateSilentMode(silent: Boolean) {
        silentMode = silent
    }

    fun showDisconnectNotification(name: String?, mac: String) {
        // The channel is chosen on each call, so a change of silentMode applies from the next
        // alert on. A device with no name shows its MAC as the title.
        val builder = NotificationCompat.Builder(service, if (silentMode) CHANNEL_SILENT else CHANNEL_ALERT)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(name ?: mac)
                .setContentText(service.getString(R.string.service_disconnected))
                .setAutoCancel(true)
        if (!silentMode) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_VIBRATE)
        }
        // The MAC is the notification tag, so a second drop of the same device replaces its alert
        // while other devices keep their own. cancelNotification must pass the same MAC with
        // DISCONNECT_ID.
        manager.notify(mac, DISCONNECT_ID, builder.build())
    }

    fun cancelNotification(mac: String) {
        manager.cancel(mac, DISCONNECT_ID)
    }

    companion object {
        private const val CHANNEL_RUNNING = "tag_connection"
        private const val CHANNEL_ALERT = "tag_alert"
        private const val CHANNEL_SILENT = "tag_alert_silent"
        /**
         * The ids differ, and alerts also carry a tag, so cancelling an alert never removes the
         * foreground notice posted under FOREGROUND_ID with no tag.
         */
        private const val FOREGROUND_ID = 1
        private const val DISCONNECT_ID = 2
    }
}
