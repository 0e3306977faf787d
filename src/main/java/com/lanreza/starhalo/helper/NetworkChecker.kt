/*
 * Pings a server host in the background and reports the outcome as a network_check analytics
 * event. scheduleLaunchCheck acts only once per process, after a random delay, and goes through
 * checkAndReport like any other caller. checkAndReport throttles: it skips when a check is running
 * or the last one started under 30 s ago, then hands a PingDomainTask to the background executor.
 * The task reduces a URL to its host, runs the system ping binary, optionally pings a second fixed
 * host, and clears the checking flag when it ends.
 */
package com.lanreza.starhalo.helper

import android.net.Uri
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.library.base.util.ExecutorHolder
import com.lanreza.starhalo.domain.ServerHosts
import com.lanreza.starhalo.utils.NetworkUtils
import java.io.InputStreamReader
import kotlin.random.Random

object NetworkChecker {

    private var lastCheckTime = 0L
    private var checking = false

    private var started = false

    fun scheduleLaunchCheck() {
        if (started) return
        started = true
        // The upper bound of nextLong is exclusive, so the delay is 30000 to 59999 ms.
        val delay = Random.nextLong(30000L, 60000L)
        ExecutorHolder.BackgroundExecutor.schedule(LaunchCheckTask, delay)
    }

    fun checkAndReport(actionType: String, host: String?, needTestYoutube: Boolean) {
        if (host == null || checking || System.currentTimeMillis() - lastCheckTime < 30000) {
            return
        }
        checking = true
        // The time is taken when the check starts, not when it ends, so the 30 s window counts
        // from the previous launch.
        lastCheckTime = System.currentTimeMillis()
        ExecutorHolder.BackgroundExecutor.execute(PingDomainTask(host, needTestYoutube, actionType))

    }




    private fun pingHost(host: String): PingResult {
        return if (NetworkUtils.isConnected()) {
            // Sends 10 echo requests with a 30 s deadline (-w), so one ping can hold the
            // background thread for about 30 s.
            val command = buildPingCommand(10, 30, host)
            execCommand(command)
        } else {
            PingResult(null, "The network is not connected")
        }
    }

    // Runs the command and captures its standard output and error output.
    private fun execCommand(command: String): PingResult {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(command)
            // Standard output is read to its end before standard error, so this call blocks until
            // ping finishes writing.
            val r = process?.inputStream?.use { InputStreamReader(it).readText() }
            val e = process?.errorStream?.use { InputStreamReader(it).readText() }
            PingResult(r, e)
        } catch (e: Exception) {
            Logger.logError("NetworkCheckHelper", e.message)
            PingResult(null, e.message)
        } finally {
            process?.destroy()
        }
    }

    private fun buildPingCommand(count: Int, timeout: Int, host: String): String {
        return "/system/bin/ping -c %d -w %d  %s".format(count, timeout, host)
    }

    private object LaunchCheckTask : Runnable {
        override fun run() {
            checkAndReport("launch", ServerHosts.getApiHost(), false)
        }

    }

    private class PingDomainTask(
            val host: String,
            val withYoutube: Boolean,
            val actionType: String,
    ) : Runnable {
        override fun run() {
            try {
                runCheck()
            } finally {
                // Lets the next checkAndReport call through once this check has ended.
                checking = false
            }
        }

        private fun runCheck() {
            var domain: String? = host
            // A value beginning with http is treated as a URL and reduced to its host. A parse
            // failure leaves the original string unchanged.
            if (host.startsWith("http")) {
                // parse domain
                try {
                    domain = Uri.parse(domain).host
                } catch (e: Exception) {
                }
            }
            if (domain == null) return

            val ping = pingHost(domain)
            // success means ping printed any output. complete also needs the summary to report
            // zero loss, e.g. "10 packets transmitted, 10 received, 0% packet loss". The leading
            // space keeps "10% packet loss" from matching.
            val success = !ping.result.isNullOrEmpty()
            val complete =
                    success && ping.result?.contains(" 0% packet loss") == true

            val youtubeResult =
                    if (withYoutube) pingHost("www.youtube.com") else null

            EventLogger.event("network_check")
                    .addParam("action_type", actionType)
                    .addParam("item_name", domain)
                    .addParam("item_type", if (success) "succ" else "fail")
                    .addParam("item_status", if (complete) "complete" else "loss")
                    .addParam("ext0", ping.result)
                    .addParam("reason", ping.error)
                    .addParam("ser_word", youtubeResult?.result ?: "")
                    .addParam("ser_type", youtubeResult?.error ?: "")
                    .send()
        }
    }

    private data class PingResult(val result: String?, val error: String?)
}
