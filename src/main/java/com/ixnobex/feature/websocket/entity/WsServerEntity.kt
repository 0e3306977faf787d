/*
 * Immutable value holder carrying a single server string.
 */
package com.ixnobex.feature.websocket.entity

data class WsServerEntity(val server: String)
