/*
 * Exception that carries an integer code alongside its message and optional underlying cause.
 */
package com.ixnobex.feature.im.exception

class ClientException(val code: Int, message: String, cause: Throwable? = null) : Exception(message, cause)
