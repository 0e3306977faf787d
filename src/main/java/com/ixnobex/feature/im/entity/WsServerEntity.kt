/*
 * Immutable value holding a single server string, compared by value.
 */
package com.ixnobex.feature.im.entity

data class WsServerEntity(val server: String)
