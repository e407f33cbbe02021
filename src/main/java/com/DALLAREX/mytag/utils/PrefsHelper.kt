/*
 * Wraps MMKV's default store behind two typed reads and one write, each dispatching on the runtime
 * type of its value. Keys are shared between get and put, so a key written as one type is read
 * back with a default or class of that same type.
 */
package com.dallarex.mytag.utils

import android.os.Parcelable
import com.tencent.mmkv.MMKV

/**
 * The app's settings, kept in the default MMKV store.
 */
object PrefsHelper {

    /**
     * A getter, not a stored field, so defaultMMKV() is called on every access.
     */
    private val mmkv: MMKV
        get() = MMKV.defaultMMKV()

    /** Reads a Boolean or Int setting; the default's type picks which. */
    fun get(key: String, default: Any): Any = when (default) {
        is Boolean -> mmkv.decodeBool(key, default)
        is Int -> mmkv.decodeInt(key, default)
        else -> throw IllegalArgumentException("Unsupported type: ${default.javaClass}")
    }

    /** Reads a saved Parcelable, or null if none is saved. */
    fun <T : Parcelable> get(key: String, clazz: Class<T>): T? = mmkv.decodeParcelable(key, clazz)

    /** Saves a Boolean, Int or Parcelable setting; null removes it. */
    fun put(key: String, value: Any?) {
        when (value) {
            // A null value deletes the key, so a later get returns its default or null.
            null -> mmkv.removeValueForKey(key)
            is Boolean -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Parcelable -> mmkv.encode(key, value)
            else -> throw IllegalArgumentException("Unsupported type: ${value.javaClass}")
        }
    }
}
