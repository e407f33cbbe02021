/*
 * Builds fixed three-byte command frames; each public function returns a fresh array made by
 * frame.
 */
package com.dallarex.blelibrary

/**
 * Frames the phone writes to the tag: 0xAA, a command byte, then the low byte of their sum.
 */
object BleCommands {
    private const val HEAD = 0xAA

    /**
     * The checksum keeps only the low byte through toByte: 0xAA + 0x05 = 0xAF and 0xAA + 0x07 =
     * 0xB1.
     */
    private fun frame(cmd: Int) = byteArrayOf(HEAD.toByte(), cmd.toByte(), (HEAD + cmd).toByte())

    /** The find frame `AA 05 AF`: the tag rings. */
    @JvmStatic
    fun findCommand(): ByteArray = frame(0x05)

    /** The switch-off frame `AA 07 B1`. */
    @JvmStatic
    fun closeDeviceCommand(): ByteArray = frame(0x07)
}
