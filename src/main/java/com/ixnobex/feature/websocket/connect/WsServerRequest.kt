package com.ixnobex.feature.websocket.connect

import com.ixnobex.feature.network.manager.DataRequest
import com.ixnobex.feature.network.okhttp.CacheControls
import com.ixnobex.feature.network.okhttp.NemoRequestException
import com.ixnobex.feature.network.okhttp.NetworkRequest2.ResponseCallback
import com.ixnobex.feature.network.okhttp.ParamsRequest.RequestBuilder2
import com.ixnobex.feature.network.utils.RetryCallback
import com.ixnobex.feature.websocket.entity.WsServerEntity
import com.ixnobex.feature.websocket.log.WsLogger
import com.ixnobex.library.base.entity.BaseRequestEntity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WsServerRequest private constructor(builder : RequestBuilder2<BaseRequestEntity<WsServerEntity>>) : DataRequest<BaseRequestEntity<WsServerEntity>>(builder) {

    override fun shouldDecrypt(): Boolean {
        return true
    }

    companion object {
        /**
         * Builds an unsigned request with no cache whose params start from the common headers.
         * sapp, app and token are put afterwards, so they replace any common entries with the same
         * names.
         */
        fun newRequest(host : String, url : String, app : String, token : String, listener : ResponseCallback<BaseRequestEntity<WsServerEntity>>) : WsServerRequest {
            val builder = RequestBuilder2<BaseRequestEntity<WsServerEntity>>()
            builder.setBaseUrl(host).setPath(url)
            builder.setMethod(2)
            builder.setCallback(listener)
            builder.setSigned(false)
            val params = DataRequest.getCommonHeaders()
            params["sapp"] = "im"
            params["app"] = app
            params["token"] = token
            builder.setParams(params)
            builder.setCacheControl(CacheControls.noCacheBuilder())
            return WsServerRequest(builder)
        }

        suspend fun fetchServerUrl(webSocket : ConfigurableWebSocket) : String {
            // The coroutine stays suspended until ServerUrlCallback calls resume, and deliverUrl
            // is the only place that does.
            return suspendCoroutine { continuation ->
                val callback = ServerUrlCallback(continuation)
                val config = webSocket.config
                val getter = config.infoGetter
                // Token and app name are read once, when the fetch starts, so a later token change
                // is not seen by this request.
                val request = newRequest(config.wsServerHost, config.wsServerUrl, getter.appName(), getter.currentToken(), RetryCallback(3, callback))
                request.execute()
            }
        }

        class ServerUrlCallback(private val continuation: Continuation<String>) : ResponseCallback<BaseRequestEntity<WsServerEntity>> {
            override fun onSuccess(entity: BaseRequestEntity<WsServerEntity>?, tag: Any?, fromCache: Boolean) {
                // The ?. chain sends a null entity or null data into the same empty-server branch
                // as an empty string.
                val server = entity?.data?.server
                if (server.isNullOrEmpty()) {
                    if (entity == null) {
                        WsLogger.warn("get url result null")
                    } else {
                        WsLogger.warn("get url result data empty")
                    }
                    // This path still resumes, with an empty URL, so the caller does not stay
                    // suspended on a bad result.
                    deliverUrl("")
                } else {
                    deliverUrl(server)
                }
            }

            override fun onError(exception: Exception, tag: Any?) {
                // Only a NemoRequestException has a code to log, while other exceptions are logged
                // through their toString.
                if (exception is NemoRequestException) {
                    WsLogger.warn("get url failed, code: ${exception.code}, ${exception.message}")
                } else {
                    WsLogger.warn("get url failed, $exception")
                }
                deliverUrl("")
            }

            /**
             * Both success and error end here, so the same continuation is resumed with either a
             * wss URL or an empty string.
             */
            private fun deliverUrl(server : String) {
                val url = buildWssUrl(server)
                try {
                    continuation.resume(url)
                } catch (e : IllegalStateException) {
                    WsLogger.warn("get url resume exception $e")
                }
            }
        }

        private fun buildWssUrl(server : String) : String {
            return if (server.isEmpty()) {
                ""
            } else {
                "wss://$server/rpc/conn"
            }
        }
    }
}
