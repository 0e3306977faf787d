/*
 * Coroutine exception handler that reports uncaught coroutine failures to the configured error
 * callback and then rethrows them.
 */
package com.ixnobex.feature.websocket.exception

import com.ixnobex.feature.network.NetworkManagerImpl
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class WsExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        NetworkManagerImpl.getConfig().errorCallback?.onError(
            exception, "on unexpected exception $exception, context=$context"
        )
        // Rethrowing after the report means the failure is not swallowed here; when errorCallback
        // is null the report is skipped but the exception is still rethrown.
        throw exception
    }

}
