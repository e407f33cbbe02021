/*
 * Reads the device name from raw advertising bytes by walking their length-type-data structures.
 */
package com.dallarex.blelibrary

object BleUtils {
    private const val SHORT_NAME = 0x08
    private const val COMPLETE_NAME = 0x09

    /**
     * The local name in advertising data (AD structures: length, type, data). The complete name
     * (0x09) wins over the shortened one (0x08); null when there is neither.
     */
    @JvmStatic
    fun parseName(scanRecord: ByteArray?): String? {
        if (scanRecord == null) return null
        var shortName: String? = null
        var pos = 0
        // Example: bytes 05 09 followed by four name bytes give len 5 and type 0x09, and those
        // four bytes are returned at once.
        while (pos < scanRecord.size) {
            val len = scanRecord[pos].toInt() and 0xFF
            // A zero length ends the significant part; a length past the end is malformed.
            if (len == 0 || pos + 1 + len > scanRecord.size) break
            val type = scanRecord[pos + 1].toInt() and 0xFF
            // len counts the type byte, so the data is len - 1 bytes; a structure with len 1 gives
            // an empty name.
            val name = String(scanRecord, pos + 2, len - 1, Charsets.UTF_8)
            if (type == COMPLETE_NAME) return name
            // A later shortened name replaces an earlier one, and it is returned only when no
            // complete name follows.
            if (type == SHORT_NAME) shortName = name
            // Skips the length byte plus len bytes to land on the next structure's length byte.
            pos += len + 1
        }
        return shortName
    }
}
