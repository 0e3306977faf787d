/*
 * Reroutes OkHttp calls aimed at the API host to a backup host read from remote config section
 * "base"/"addr", key "backup_api". Every intercept first runs the one-time config load. That load
 * also registers a listener that swaps the backup address whenever the config changes. Normally a
 * request tries the primary host and falls back once to the backup after a 5xx, or after an IO
 * error while the device is connected. A 2xx from the backup sets primaryHealthy, and later
 * requests then go straight to the backup until it fails. The fields are volatile because the
 * listener and the request threads write them without a shared lock.
 */
package com.lanreza.starhalo.domain

import android.net.Uri
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.remoteconfig.api.ConfigGetter
import com.ixnobex.feature.remoteconfig.api.RemoteConfig
import com.ixnobex.feature.remoteconfig.api.UpdateListener
import com.lanreza.starhalo.helper.NetworkChecker
import com.lanreza.starhalo.utils.NetworkUtils
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class DomainInterceptor : Interceptor {
    /**
     * Parsed backup address; it stays null until the first successful config read.
     */
    @Volatile private var domainData: DomainData? = null
    @Volatile private var initialized = false
    @Volatile private var backupAvailable = false
    /**
     * Despite its name, true means the last fallback to the backup host returned 2xx, and
     * intercept then skips the primary host.
     */
    @Volatile private var primaryHealthy = false

    @Synchronized
    private fun initDomainConfig() {
        if (initialized) return
        val backupUrl = try {
            RemoteConfig.getConfig("base", "addr").getString("backup_api")
        } catch (e: AssertionError) {
            return
        }
        initialized = true
        domainData = parseDomain(backupUrl)
        // An empty backup_api turns rerouting off, even though domainData is still set.
        backupAvailable = backupUrl.isNotEmpty()
        RemoteConfig.addUpdateListener(
            "base",
            "addr",
            object : UpdateListener {
                override fun onUpdate(
                    sectionKey: String,
                    functionKey: String,
                    function: ConfigGetter,
                ) {
                    if (sectionKey == "base" && functionKey == "addr") {
                        val url = function.getString("backup_api")
                        domainData = parseDomain(url)
                        backupAvailable = url.isNotEmpty()
                    }
                }
            }
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        initDomainConfig()
        val originalRequest = chain.request()
        if (!backupAvailable || !matchesStarHaloHost(originalRequest)) {
            return chain.proceed(originalRequest)
        }
        // The backup host answered last time, so go to it directly
        if (primaryHealthy) {
            return try {
                val response = chain.proceed(buildBackupRequest(originalRequest))
                // The 5xx response still goes back to the caller. Clearing the flag makes the next
                // request try the primary host first.
                if (response.code() >= 500) {
                    primaryHealthy = false
                    reportNetworkIssue(originalRequest)
                }
                response
            } catch (e: Exception) {
                // IO errors while offline, and all non-IO errors, are rethrown without touching
                // the flag.
                if (isNetworkAvailable() && e is IOException) {
                    primaryHealthy = false
                    reportNetworkIssue(originalRequest)
                }
                throw e
            }
        }
        var reason: String? = null
        var primaryResponse: Response? = null
        try {
            primaryResponse = chain.proceed(originalRequest)
            // Any code below 500, 4xx included, is returned without trying the backup.
            if (primaryResponse.code() < 500) return primaryResponse
            reason = "http code ${primaryResponse.code()}"
            // The 5xx response is closed so its connection is released before chain.proceed is
            // called a second time.
            primaryResponse.close()
        } catch (e: Exception) {
            // Only an IO error while the device is connected leads on to the backup; anything else
            // propagates to the caller.
            if (isNetworkAvailable() && e is IOException) {
                reason = e.toString()
            } else throw e
        }
        reportNetworkIssue(originalRequest)
        val backupRequest = buildBackupRequest(originalRequest)
        val backupResponse = try {
            chain.proceed(backupRequest)
        } catch (e: Exception) {
            reportDomainEvent(
                "fail",
                originalRequest,
                backupRequest,
                reason,
                e.toString()
            )
            throw e
        }
        // Only a 2xx counts, so a 3xx or 4xx from the backup clears the flag. Any 2xx is logged
        // with the result "200".
        primaryHealthy = backupResponse.isSuccessful
        if (primaryHealthy) {
            reportDomainEvent(
                "succ",
                originalRequest,
                backupRequest,
                reason,
                "200"
            )
        } else {
            reportDomainEvent(
                "fail",
                originalRequest,
                backupRequest,
                reason,
                backupResponse.code().toString()
            )
        }
        return backupResponse
    }

    private fun reportDomainEvent(
        itemType: String, originalRequest: Request, backupRequest: Request,
        primaryReason: String?, backupResult: String,
    ) {
        EventLogger.event("domain_intercept")
            .put("item_type", itemType)
            .put("item_name", originalRequest.url().host())
            .put("item_fmt", originalRequest.url().toString())
            .put("ser_word", backupRequest.url().host())
            .put("ser_type", backupRequest.url().toString())
            .put("ext0", primaryReason)
            .put("reason", backupResult)
            .report()
    }

    private fun reportNetworkIssue(originalRequest: Request) {
        NetworkChecker.checkAndReport("network_issue", originalRequest.url().host(), true)
    }

    private fun isNetworkAvailable(): Boolean {
        return NetworkUtils.isConnected()
    }

    private fun matchesStarHaloHost(request: Request?): Boolean {
        // The prefix test runs on the full URL string, scheme included, so the target must match
        // from the scheme onward.
        val url = request?.url().toString()
        val target: String = ServerHosts.getApiHost()
        return url.startsWith(target)
    }

    /**
     * Path, query and headers are kept, and only scheme, host and port are swapped. With
     * domainData null the request is rebuilt unchanged.
     */
    private fun buildBackupRequest(request: Request): Request {
        val originalUrl = request.url().newBuilder()
        val newDomain: DomainData? = domainData
        if (newDomain != null) {
            originalUrl.host(newDomain.host)
            originalUrl.port(newDomain.port)
            originalUrl.scheme(newDomain.scheme)
        }
        return request.newBuilder()
            .url(originalUrl.build())
            .build()
    }

    private fun parseDomain(domain: String): DomainData {
        var host = domain
        var scheme = "http"
        var port = 0
        if (host.startsWith("http")) {
            var uri: Uri? = null
            try {
                uri = Uri.parse(host)
            } catch (e: Exception) {
            }
            if (uri != null) {
                host = uri.host!!
                scheme = uri.scheme!!
                port = uri.port
            }
        }
        port = if (port > 0) port else HttpUrl.defaultPort(scheme)
        return DomainData(host, scheme, port)
    }

    /**
     * Two instances are equal when host, scheme and port all match.
     */
    private class DomainData(val host: String, val scheme: String, val port: Int) {
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is DomainData) return false
            return host == o.host && scheme == o.scheme && port == o.port
        }

        override fun hashCode(): Int {
            var result = host.hashCode()
            result = 31 * result + scheme.hashCode()
            result = 31 * result + port
            return result
        }

        override fun toString(): String {
            return "DomainData(host=$host, scheme=$scheme, port=$port)"
        }
    }

}
