/*
 * Supplies client parameters to web pages by key, copying selected network request headers into a
 * map under the names pages use. The map is built the first time any non-empty key is asked for,
 * and every later lookup reads that same map, so header changes made after that first lookup are
 * not seen.
 */
package com.lanreza.starhalo.jsbridge

import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.network.manager.RequestParams
import com.ixnobex.library.base.util.DeviceUtils

class CommonParams {
    companion object {
        // Client parameters for web pages, built lazily from the network request parameters
        private var params: MutableMap<String, String?>? = null

        /**
         * A null or empty key returns an empty string without building the map. A key the map
         * lacks returns null. For example, "uuid" returns the value of the "uid" header.
         */
        fun getParam(key: String?): String? {
            if (key.isNullOrEmpty()) {
                return ""
            }
            if (params == null) {
                initParams()
            }
            return params!![key]
        }

        private fun initParams() {
            val requestParameters =
                ServiceLocator.get(RequestParams::class.java).headers
            params = LinkedHashMap()
            params!!["abslot"] = requestParameters["abslot"]
            // The "cha" header is appended by string concatenation, so a missing header adds the
            // text "null".
            params!!["appid"] = "com.lanreza.starhalo." + requestParameters["cha"]
            params!!["appver"] = "3.06.01"
            params!!["clientid"] = requestParameters["sid"]
            params!!["country"] = requestParameters["cou"]
            params!!["did"] = requestParameters["did"]
            params!!["ds"] = requestParameters["sty"]
            params!!["language"] = DeviceUtils.getSystemLanguage()
            params!!["network_type"] = requestParameters["net"]
            params!!["nop"] = requestParameters["isp"]
            params!!["osver"] = requestParameters["os"]
            params!!["planguage"] = requestParameters["lan"]
            params!!["uuid"] = requestParameters["uid"]
        }
    }
}
