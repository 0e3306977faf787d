/*
 * Builds a configuration request and decodes its reply. The companion factory sets up an unsigned,
 * uncached request to the API host, wraps the listener in a RetryCallback, and sends the common
 * parameters plus the section update time and an optional group. The "data" string field of the
 * JSON reply goes through decryptField, and parseData hands on that decrypted text.
 */
package com.lanreza.starhalo.api

import com.ixnobex.feature.network.manager.DataRequest
import com.ixnobex.feature.network.okhttp.CacheControls
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.network.okhttp.ParamsRequest
import com.ixnobex.feature.network.utils.RetryCallback
import com.lanreza.starhalo.domain.ServerHosts

class NewConfRequest private constructor(builder: ParamsRequest.RequestBuilder2<String?>) :
    DataRequest<String?>(builder) {
    override fun parseData(data: String): String? {
        return logResult(data)
    }

    /**
     * Throws if the reply has no "data" field, because asString is then called on null. It also
     * throws if decryptField returns null, because of the !!.
     */
    fun logResult(data: String): String {
        val jsonObject = jsonParser.parse(data).asJsonObject
        val jsonElement = jsonObject.get("data")
        return decryptField(jsonElement.asString)!!
    }

    companion object {

        fun newRequest(
            sectionUpdateTime: String,
            group: String?,
            listener: NetworkRequest2.ResponseCallback<String?>
        ): NewConfRequest{
            val builder = ParamsRequest.RequestBuilder2<String?>()
            builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath("/api/app/new_conf/get")
            builder.setMethod(2)
            builder.setCallback(RetryCallback<String?>(2, listener))
            builder.setSigned(false)

            // Parameters start from the shared common set. "group" is sent only when it is
            // non-null and non-empty, so both null and "" leave it out.
            val params = DataRequest.getCommonHeaders()
            params.put("section_utimes", sectionUpdateTime)
            if (!group.isNullOrEmpty()) params.put("group", group)
            builder.setParams(params)
            builder.setCacheControl(CacheControls.noCacheBuilder())
            return NewConfRequest(builder)
        }
    }
}
