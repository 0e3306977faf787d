/*
 * Provides a static switch for websocket logging and a Builder that collects host and path
 * settings plus a WebSocketConfig, checks them, and returns a KeepAliveManager that already has
 * its KeepAliveConfig. The setters chain in any order, and build must come last.
 */
package com.ixnobex.feature.websocket.client

import com.ixnobex.feature.websocket.connect.KeepAliveConfig
import com.ixnobex.feature.websocket.connect.KeepAliveManager
import com.ixnobex.feature.websocket.connect.WebSocketConfig

object WebSocketClient {

    /**
     * 是否开启websocket日志
     */
    @JvmStatic
    fun setLogEnabled(enabled : Boolean) {
        // Writes a static flag on KeepAliveConfig rather than a value on any one built client.
        KeepAliveConfig.debugEnabled = enabled
    }

    /**
     * 初始化KeepAliveManager及配置
     */
    class Builder {
        private var host : String = ""
        /**
         * This default path applies unless serverUrl(url) replaces it, and an empty replacement
         * makes build throw.
         */
        private var serverUrl : String = "/api/imserver/ip_server/get_server"
        private var uploadHost : String = ""
        private var uploadUrl : String = "/api/media/mw/upload_by_meta"
        /**
         * No setter exists for appId, so every built config carries 1.
         */
        private var appId : Int = 1

        private var userInfoGetter: WebSocketConfig? = null

        fun host(host: String): Builder {
            this.host = host
            return this
        }

        fun serverUrl(url: String): Builder {
            this.serverUrl = url
            return this
        }

        fun uploadHost(host: String): Builder {
            this.uploadHost = host
            return this
        }

        fun uploadUrl(url: String): Builder {
            this.uploadUrl = url
            return this
        }

        fun userInfoGetter(getter : WebSocketConfig): Builder {
            this.userInfoGetter = getter
            return this
        }

        /**
         * Returns the connect-package WebSocketClient type, not this object, and each call creates
         * a new KeepAliveManager.
         */
        fun build(): com.ixnobex.feature.websocket.connect.WebSocketClient {
            // The checks run in field order, so when several settings are missing the message
            // names the first one: host, then serverUrl, uploadHost, uploadUrl, getter.
            if (host.isEmpty()) throw Exception("WebSocket host not set")
            if (serverUrl.isEmpty()) throw Exception("WebSocket url not set")
            if (uploadHost.isEmpty()) throw Exception("Upload host not set")
            if (uploadUrl.isEmpty()) throw Exception("Upload url not set")
            val getter = userInfoGetter ?: throw Exception("UserInfoGetter not set")
            // setConfig runs inside apply, before the manager is returned, so the caller receives
            // it already configured.
            return  KeepAliveManager().apply {
                setConfig(KeepAliveConfig(appId, host, serverUrl, uploadHost, uploadUrl, getter))
            }
        }
    }
}
