/*
 * Shares one zero-length byte array instead of allocating new ones.
 */
package com.ixnobex.feature.websocket.connect

object EmptyBytes {
    private val EMPTY = ByteArray(0)

    fun empty(): ByteArray {
        return EMPTY
    }
}
