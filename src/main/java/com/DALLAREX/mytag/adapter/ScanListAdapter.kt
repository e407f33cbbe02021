/*
 * Collects scan results as they arrive. addDevice keys rows by Bluetooth address, so repeated
 * advertisements from the same tag refresh one row instead of adding another. clear empties the
 * list before a new scan. Only taps are reported, by current adapter position; getItem returns
 * null when that position no longer exists.
 */
package com.dallarex.mytag.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dallarex.mytag.R
import com.dallarex.mytag.beans.ScanDevice

/**
 * Tags found by a scan: name, address and signal strength per row, one row per address.
 */
class ScanListAdapter(private val context: Context) : RecyclerView.Adapter<ScanListAdapter.ScanHolder>() {

    interface ScanItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    /**
     * Kept in order of first sighting; the name recorded then is not updated.
     */
    private val devices = ArrayList<ScanDevice>()

    private var listener: ScanItemClickListener? = null

    fun setOnItemClickListener(listener: ScanItemClickListener) {
        this.listener = listener
    }

    /** Adds a row for a new address; a known address only gets its signal strength updated. */
    fun addDevice(device: BluetoothDevice, rssi: Int, name: String) {
        val pos = devices.indexOfFirst { it.deviceMac == device.address }
        if (pos >= 0) {
            // Only the rssi changes here; a name passed later is ignored.
            devices[pos].rssi = rssi
            notifyItemChanged(pos)
        } else {
            devices.add(ScanDevice(device.address, name, rssi))
            // The new row is always last, so its index is size - 1 after the add.
            notifyItemInserted(devices.size - 1)
        }
    }

    fun clear() {
        devices.clear()
        notifyDataSetChanged()
    }

    fun getItem(pos: Int): ScanDevice? = devices.getOrNull(pos)

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanHolder =
            ScanHolder(LayoutInflater.from(context).inflate(R.layout.item_scan_list, parent, false))

    override fun onBindViewHolder(holder: ScanHolder, position: Int) {
        val device = devices[position]
        holder.name.text = device.deviceName
        holder.mac.text = device.deviceMac
        // tv_rssi is a format string that takes the integer rssi.
        holder.rssi.text = context.getString(R.string.tv_rssi, device.rssi)
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
    }

    class ScanHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.mTvItemName)
        val mac: TextView = view.findViewById(R.id.mTvItemMac)
        val rssi: TextView = view.findViewById(R.id.mTvItemRssi)
    }
}
