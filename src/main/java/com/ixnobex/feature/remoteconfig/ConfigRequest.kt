/*
 * Builds the one request that fetches remote config. The companion factory reads the host and path
 * from RemoteConfigManager settings, adds the section update times to the common header params,
 * wraps the listener in a RetryCallback and turns off caching. When a response arrives, parseData
 * takes the "data" string from its JSON body and passes it through decryptField.
 */
package com.ixnobex.feature.remoteconfig

import com.ixnobex.feature.network.manager.DataRequest
import com.ixnobex.feature.network.okhttp.CacheControls
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.network.okhttp.ParamsRequest
import com.ixnobex.feature.network.utils.RetryCallback
import com.ixnobex.feature.remoteconfig.ConfigUtil.checkCondition

class ConfigRequest private constructor(builder: ParamsRequest.RequestBuilder2<String>) : DataRequest<String>(builder) {

    // The response carries the encoded config payload in its "data" field.
    override fun parseData(data: String): String = decryptField(jsonParser.parse(data).asJsonObject.get("data").asString)

    companion object {
        fun create(sectionUpdateTime: String, listener: NetworkRequest2.ResponseCallback<String>): ConfigRequest {
            val builder = ParamsRequest.RequestBuilder2<String>()
            // This throws AssertionError when the settings are null, so the two !! calls below are
            // reached only after init has stored the settings.
            checkCondition(RemoteConfigManager.getSettings(), "please call init method first")
            builder.setBaseUrl(RemoteConfigManager.getSettings()!!.serverHost)
                .setPath(RemoteConfigManager.getSettings()!!.serverPath)
            builder.setMethod(2)
            builder.setCallback(RetryCallback(2, listener))
            builder.setSigned(false)
            val params = DataRequest.getCommonHeaders()
            params["section_utimes"] = sectionUpdateTime
            builder.setParams(params)
            builder.setCacheControl(CacheControls.noCacheBuilder())
            return ConfigRequest(builder)
        }
    }
}
