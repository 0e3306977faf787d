/*
 * Exception that pairs a numeric code with the message and an optional cause.
 */
package com.ixnobex.feature.websocket.exception

class ClientException(val code: Int, message: String, cause: Throwable? = null) : Exception(message, cause)
