/*
 * Little-endian conversions between shorts, ints and byte arrays, plus a process-wide sequence
 * counter. The decoders read only the first two or four bytes and need at least that many. The
 * encoders write the least significant byte first, so intToBytes followed by toIntValue gives back
 * the same value.
 */
package com.ixnobex.feature.websocket.log

private var counter = 0

// Seeded from the current time and a random factor on first use, then incremented
@Synchronized
fun nextSequence() =
    if (counter == 0) ((System.currentTimeMillis() / 100000).toInt() * (1..8).random())
        .also { counter = it }
    else ++counter

/**
 * For the bytes [0x34, 0x12] the result is 0x1234.
 */
fun ByteArray.toShortValue() = (this[0].toInt() and 0xFF or
        (this[1].toInt() and 0xFF shl 8)).toShort()

fun ByteArray.toIntValue() = (this[0].toInt() and 0xFF or
        (this[1].toInt() and 0xFF shl 8) or
        (this[2].toInt() and 0xFF shl 16) or
        (this[3].toInt() and 0xFF shl 24))

fun shortToBytes(value: Short): ByteArray {
    val byteArray = ByteArray(2)
    byteArray[1] = (value.toInt() shr 8 and 0xFF).toByte()
    byteArray[0] = (value.toInt() and 0xFF).toByte()
    return byteArray
}

fun intToBytes(value: Int): ByteArray {
    val byteArray = ByteArray(4)
    byteArray[3] = (value shr 24 and 0xFF).toByte()
    byteArray[2] = (value shr 16 and 0xFF).toByte()
    byteArray[1] = (value shr 8 and 0xFF).toByte()
    byteArray[0] = (value and 0xFF).toByte()
    return byteArray
}
