/*
 * Bridges publish-module callbacks to the PrivateMessageCenter singleton: the received callback
 * registers the given WebSocket status listener, the sent callback unregisters it, and a null
 * listener is ignored.
 */
package com.ixnobex.feature.privatemessage

import com.ixnobex.feature.privatemessage.core.PrivateMessageCenter
import com.ixnobex.feature.publish.PublishMessageListener
import com.ixnobex.feature.websocket.connect.WebSocketClient

class PrivateMessageListenerRegistry:PublishMessageListener{
    override fun onMessageReceived(listener: WebSocketClient.StatusListener?){
        listener?.let { PrivateMessageCenter.getInstance().addConnectionListener(it) }
    }

    override fun onMessageSent(listener: WebSocketClient.StatusListener?){
        listener?.let { PrivateMessageCenter.getInstance().removeConnectionListener(it) }
    }
}
