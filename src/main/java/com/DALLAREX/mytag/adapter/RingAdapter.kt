/*
 * Backs the list of audio files to pick from. setData copies the given list and redraws all rows.
 * getItem lets the listener map a reported position back to its file, and returns null when that
 * position is gone. Each bind fills title and message and routes both kinds of click to the single
 * listener.
 */
package com.dallarex.mytag.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dallarex.mytag.R
import com.dallarex.mytag.beans.RingBean

/**
 * The phone's audio files: title and a line of text per row; tap and long press go to the listener.
 */
class RingAdapter(private val context: Context) : RecyclerView.Adapter<RingAdapter.RingHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    /**
     * Only replaced as a whole by setData; never changed in place.
     */
    private val rings = ArrayList<RingBean>()

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(list: List<RingBean>) {
        rings.clear()
        rings.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(pos: Int): RingBean? = rings.getOrNull(pos)

    override fun getItemCount() = rings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RingHolder =
            RingHolder(LayoutInflater.from(context).inflate(R.layout.item_ring, parent, false))

    override fun onBindViewHolder(holder: RingHolder, position: Int) {
        val ring = rings[position]
        holder.title.text = ring.ringTitle
        holder.msg.text = ring.ringMsg
        // The position is read at click time and may be -1 during a removal; getItem turns that
        // into null.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(it, holder.adapterPosition)
            // Returning true consumes the long press, so it does not also count as a click.
            true
        }
    }

    class RingHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.mTvRingTitle)
        val msg: TextView = view.findViewById(R.id.mTvRingMsg)
    }
}
