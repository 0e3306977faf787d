/*
 * Answers whether any network is connected and returns its NetworkInfo. The active network is
 * tried first; if it is absent or not connected, every known network is scanned, using allNetworks
 * from Android M and allNetworkInfo below it. Failures are logged and return whatever was found
 * before the failure.
 */
package com.ixnobex.feature.websocket.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import com.ixnobex.feature.websocket.log.WsLogger

internal object NetworkUtils {

    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        // Connected means a non-null result, so a missing ConnectivityManager or no connected
        // network gives false.
        return getActiveNetworkInfo(context) != null
    }

    @JvmStatic
    fun getActiveNetworkInfo(context: Context?): NetworkInfo? {
        var info: NetworkInfo? = null

        try {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (cm == null) {
                WsLogger.info("ConnectivityManager is null")
                return null
            }

            // Fall back to scanning all networks when the active one is missing or not connected
            info = cm.activeNetworkInfo

            if (info == null || !info.isConnected)
                info = findConnectedNetworkInfo(cm)
        } catch (e: Exception) {
            WsLogger.info("getActiveNetworkInfo error, $e")
        }

        return info
    }

    private fun findConnectedNetworkInfo(manager: ConnectivityManager): NetworkInfo? {
        val infos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.allNetworks?.map { network -> network?.let { manager.getNetworkInfo(it) } }
        }
        else manager.allNetworkInfo?.toList()

        // The first connected entry in list order is returned; null entries are skipped.
        infos?.forEach { info ->
            if (info?.isConnected == true) {
                return info
            }
        }
        return null
    }
}
