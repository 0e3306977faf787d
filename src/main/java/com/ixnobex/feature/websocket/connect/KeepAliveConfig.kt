/*
 * Holds the connection settings a keep-alive client needs, with value-style equality, hashing and
 * printing over all six constructor fields, including the two private upload fields.
 */
package com.ixnobex.feature.websocket.connect

class KeepAliveConfig(
    val protocolVersion: Int,
    val wsServerHost: String,
    val wsServerUrl: String,
    private val uploadServerHost: String,
    private val uploadFileUrl: String,
    val infoGetter: WebSocketConfig,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two configs are equal only when every field matches; infoGetter is compared with its own
        // equals, which is identity unless its type overrides it.
        return other is KeepAliveConfig &&
                protocolVersion == other.protocolVersion &&
                wsServerHost == other.wsServerHost &&
                wsServerUrl == other.wsServerUrl &&
                uploadServerHost == other.uploadServerHost &&
                uploadFileUrl == other.uploadFileUrl &&
                infoGetter == other.infoGetter
    }

    override fun hashCode(): Int {
        var result = protocolVersion
        result = 31 * result + wsServerHost.hashCode()
        result = 31 * result + wsServerUrl.hashCode()
        result = 31 * result + uploadServerHost.hashCode()
        result = 31 * result + uploadFileUrl.hashCode()
        result = 31 * result + infoGetter.hashCode()
        return result
    }

    override fun toString(): String {
        return "KeepAliveConfig(protocolVersion=$protocolVersion, wsServerHost=$wsServerHost, " +
                "wsServerUrl=$wsServerUrl, uploadServerHost=$uploadServerHost, uploadFileUrl=$uploadFileUrl" +
                ", infoGetter=$infoGetter)"
    }

    companion object {

        /**
         * Process-wide mutable flag shared by every instance; it takes no part in equals, hashCode
         * or toString.
         */
        var debugEnabled = false
    }
}
