/*
 * Lazily builds one shared OkHttp client with double-checked locking. The volatile field is read
 * once without a lock and then again inside the class lock, so only one thread builds the client
 * and the others see it once it is set.
 */
package com.lanreza.starhalo.helper

import com.ixnobex.feature.network.utils.NemoHostnameVerifier
import com.ixnobex.feature.network.utils.TLSSocketFactory
import okhttp3.Call
import okhttp3.OkHttpClient
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

object HttpClientHolder {
    @Volatile
    private var client: Call.Factory? = null

    fun getClient(): Call.Factory {
        if (client == null) {
            synchronized(HttpClientHolder::class.java) {
                if (client == null) {
                    val builder = OkHttpClient.Builder()
                    // If the TLS factory throws a key-management or algorithm error, the stack
                    // trace is printed and the client is built with OkHttp's default TLS and
                    // hostname settings.
                    try {
                        val factory = TLSSocketFactory()
                        builder.sslSocketFactory(factory, factory.trustManager)
                        builder.hostnameVerifier(NemoHostnameVerifier())
                    } catch (e: KeyManagementException) {
                        e.printStackTrace()
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                    client = builder.build()
                }
            }
        }
        // The field is set inside the block before it is read here, so it is not null at this
        // point.
        return client!!
    }
}
