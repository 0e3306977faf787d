/*
 * Maps an upload exception to a short reason string for reportRejected: timeout, connection or
 * protocol error, OSS service error, or other.
 */
package com.lanreza.starhalo.upload

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketTimeoutException

object UploadErrorClassifier {
    @JvmStatic
    fun classifyError(throwable: Throwable?): String {
        return when {
            throwable is SocketTimeoutException -> "overtime"
            throwable is ConnectException || throwable is ProtocolException -> "noInternet"
            throwable is ServiceException -> "aliOssError"
            // A ClientException is judged by its cause; a null cause falls through to other.
            throwable is ClientException -> classifyError(throwable.cause)
            else -> "other"
        }
    }
}
