/*
 * Holds a ring's title, message and path so Android can pass it between components as a
 * Parcelable. The Parcel constructor reads the three strings in the same order writeToParcel
 * writes them, so the two must change together.
 */
package com.dallarex.mytag.beans

import android.os.Parcel
import android.os.Parcelable

data class RingBean(val ringTitle: String, val ringMsg: String, val ringPath: String) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ringTitle)
        dest.writeString(ringMsg)
        dest.writeString(ringPath)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RingBean> = object : Parcelable.Creator<RingBean> {
            override fun createFromParcel(source: Parcel): RingBean = RingBean(source)
            override fun newArray(size: Int): Array<RingBean?> = arrayOfNulls(size)
        }
    }
}
