/*
 * Runs the Realm query on the AsyncTask's background thread and posts the result from the main
 * thread. The service is held weakly, so a task finishing after the service is gone sends nothing
 * instead of keeping the service alive.
 */
package com.dallarex.mytag.service

import android.content.Intent
import android.os.AsyncTask
import android.support.v4.content.LocalBroadcastManager
import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.storage.RecordManager
import java.lang.ref.WeakReference

/**
 * Loads the saved tags off the main thread, then broadcasts them locally as "listDevice" under
 * query_all_device_complete: the service adds and connects them, and WelcomeActivity moves on.
 */
class StartupSyncTask(service: BluetoothLeService) : AsyncTask<Void, Void, ArrayList<SwDevice>>() {

    private val serviceRef = WeakReference(service)

    /**
     * RecordManager opens its own Realm on this background thread; an ArrayList because the
     * Parcelable list extra needs one.
     */
    override fun doInBackground(vararg params: Void?): ArrayList<SwDevice> =
        ArrayList(RecordManager().queryAllDevice())

    override fun onPostExecute(result: ArrayList<SwDevice>) {
        val service = serviceRef.get() ?: return
        val intent = Intent("com.dallarex.mytag.android.bluetooth.action.query_all_device_complete")
                .putParcelableArrayListExtra("listDevice", result)
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent)
    }
}
