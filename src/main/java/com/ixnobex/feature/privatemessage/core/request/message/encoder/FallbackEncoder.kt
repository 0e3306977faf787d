/*
 * Encoder for any value that only logs an error and returns an empty byte array, for single values
 * and lists alike.
 */
package com.ixnobex.feature.privatemessage.core.request.message.encoder

import com.ixnobex.feature.privatemessage.core.util.MsgLogger

internal class FallbackEncoder : Encoder<Any> {
  override fun encode(data: Any): ByteArray {
    MsgLogger.error("send type error")
    return EMPTY_BYTES
  }

  override fun encode(data: List<Any>): ByteArray {
    MsgLogger.error("send type error")
    return EMPTY_BYTES
  }

  companion object {
    /**
     * Shared zero-length array returned by both methods.
     */
    val EMPTY_BYTES = ByteArray(0)
  }
}
