/*
 * Contract for turning one value, or a list of values, into bytes.
 */
package com.ixnobex.feature.privatemessage.core.request.message.encoder

interface Encoder<T> {

  fun encode(data: T): ByteArray

  fun encode(data: List<T>): ByteArray

}
