/*
 * Backs the list of saved tags. setData replaces the whole list, updateDevice swaps in a new copy
 * of one device matched by MAC, and removeItem drops a row. Each change is followed by the
 * matching RecyclerView notification, so animations line up with the data. Clicks report the
 * holder's current adapter position, not the bound one, so they stay right after removals.
 */
package com.dallarex.mytag.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dallarex.mytag.R
import com.dallarex.mytag.beans.SwDevice
import com.dallarex.mytag.util.ImageLoader

/**
 * The saved tags: head image, name and connection state per row.
 */
class DeviceListAdapter(private val context: Context) : RecyclerView.Adapter<DeviceListAdapter.DeviceHolder>() {

    interface DeviceItemClickListener {
        fun onItemClick(view: View, pos: Int)
        fun onItemLongClick(view: View, pos: Int)
    }

    /**
     * The adapter's own list; setData copies into it, so later changes to the caller's list do not
     * reach the adapter.
     */
    private val devices = ArrayList<SwDevice>()

    private var listener: DeviceItemClickListener? = null

    fun setOnItemClickListener(listener: DeviceItemClickListener) {
        this.listener = listener
    }

    fun setData(list: List<SwDevice>) {
        devices.clear()
        devices.addAll(list)
        notifyDataSetChanged()
    }

    /** Replaces the row of the device with the same address; devices not listed are ignored. */
    fun updateDevice(device: SwDevice?) {
        val pos = devices.indexOfFirst { it.deviceMac == device?.deviceMac }
        // Nothing happens for null or for a MAC not in the list; an unknown device is not added.
        if (device == null || pos < 0) return
        devices[pos] = device
        notifyItemChanged(pos)
    }

    /**
     * Null for an out-of-range position, such as -1 (NO_POSITION) from a row being removed.
     */
    fun getItem(pos: Int): SwDevice? = devices.getOrNull(pos)

    fun removeItem(pos: Int) {
        // Out-of-range positions are ignored instead of throwing.
        if (pos !in devices.indices) return
        devices.removeAt(pos)
        notifyItemRemoved(pos)
    }

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceHolder =
            DeviceHolder(LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false))

    override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
        val device = devices[position]
        holder.name.text = device.deviceName
        holder.state.setText(if (device.isConnectState) R.string.tv_connected else R.string.tv_disconnected)
        ImageLoader.load(device.headPath, holder.head, R.drawable.ic_head_portrait)
        // adapterPosition is read at click time; it can be -1 while the row is being removed,
        // which getItem turns into null.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(it, holder.adapterPosition)
            // Returning true consumes the long press so no click follows it.
            true
        }
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    class DeviceHolder(view: View) : RecyclerView.ViewHolder(view) {
        val head: ImageView = view.findViewById(R.id.mImgItemHead)
        val name: TextView = view.findViewById(R.id.mTvItemName)
        val state: TextView = view.findViewById(R.id.mTvItemState)
    }
}
