/*
 * Callback pair for sent and received events, each handed a nullable
 * WebSocketClient.StatusListener.
 */
package com.ixnobex.feature.publish

import com.ixnobex.feature.websocket.connect.WebSocketClient

interface PublishMessageListener {
    fun onMessageSent(message: WebSocketClient.StatusListener?)
    fun onMessageReceived(message: WebSocketClient.StatusListener?)
}
