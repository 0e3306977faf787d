/*
 * Reports app name, channel, device id, a version-style header and a debug flag to the messaging
 * feature, reading each value from host singletons at call time.
 */
package com.lanreza.starhalo.private_message

import android.content.Context
import com.lanreza.starhalo.activation.ActivationLauncher
import com.lanreza.starhalo.app.StarHaloApplication
import com.lanreza.starhalo.common.CommonFlags
import com.lanreza.starhalo.common.HeaderMap

class AppInfoProvider : com.ixnobex.feature.common.AppInfoProvider {

    override fun getContext(): Context {
        return StarHaloApplication.getInstance()
    }

    override fun getAppName(): String {
        return "starhalo"
    }

    override fun getChannel(): String {
        // A null channel from the host service becomes an empty string, and getDeviceId does the
        // same, so callers never get null.
        return ActivationLauncher.getHostService().getChannel() ?: ""
    }

    override fun getToken(): String {
        // Returns the k_ver header when present, otherwise the literal "2.38".
        return HeaderMap.getInstance().getHeader("k_ver") ?: "2.38"
    }

    override fun isDebug(): Boolean {
        return CommonFlags.flagOne
    }

    override fun getDeviceId(): String {
        return ActivationLauncher.getHostService().getDeviceId() ?: ""
    }
}
