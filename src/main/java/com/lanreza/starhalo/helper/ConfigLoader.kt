/*
 * Reads one config value, addressed by section, function and key, from a group's two-level config
 * map. load takes the map from a local JSON cache and fetch takes it from the network. Both paths
 * pick the value with extractElement. load always reports through onLoaded, even when the value is
 * null. fetch caches the whole map and calls onUpdated only when the value exists; otherwise it
 * calls onFailed with an empty message.
 */
package com.lanreza.starhalo.helper

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.library.base.util.GsonUtils
import com.lanreza.starhalo.common.HeaderMap
import com.lanreza.starhalo.api.NewConfRequest
import java.lang.reflect.Type

class ConfigLoader(
        private val context: Context,
        private val call: ResultCallback,
        private val group: String,
        private val section: String,
        private val function: String,
        private val key: String) {

    private val updateTimeKey = "utime"
    val type: Type = MapTypeToken().type
    /**
     * The cache name joins the group with the "k_lan" header value, so each group and language has
     * its own cache.
     */
    val cache: JsonCacheStore<Map<String, Map<String, JsonElement>>>
            = JsonCacheStore<Map<String, Map<String, JsonElement>>>("data_config_${group}_${HeaderMap.getInstance().get("k_lan")}")


    fun load() {
        cache.loadAsync(context, object: JsonCacheStore.ResultCallback<Map<String, Map<String, JsonElement>>> {
            override fun callback(value: Map<String, Map<String, JsonElement>>?) {
                handleData(value)
            }

            private fun handleData(data: Map<String, Map<String, JsonElement>>?) {
                var element = extractElement(data)
                call.onLoaded(element)
            }
        }, type)
    }

    fun fetch() {
        val request = NewConfRequest.newRequest("", group, object: NetworkRequest2.ResponseCallback<String?> {
            override fun onError(e: Exception?, tag: Any?) {
                call.onFailed("")
            }

            override fun onSuccess(json: String?, tag: Any?, fromCache: Boolean) {
                if (json != null) {
                    val data = GsonUtils.gson.fromJson<Map<String, Map<String, JsonElement>>>(json, type)
                    val element = extractElement(data)
                    if (element != null) {
                        // The map is saved only when the key was found, so a response without the
                        // key leaves the earlier cache in place.
                        cache.saveToCacheAsync(context, data)
                        call.onUpdated(element)
                    } else {
                        call.onFailed("")
                    }
                } else {
                    call.onFailed("")
                }
            }
        })
        request.execute()
    }

    private fun extractElement(data: Map<String, Map<String, JsonElement>>?): JsonElement? {
        var `object` = data?.get(section)?.get(function)
        // Example: for {"s":{"f":{"k":1}}} with section s, function f and key k, this returns 1;
        // if f maps to an array or a primitive, it returns null.
        return if (`object` != null && `object`.isJsonObject() ) `object`.asJsonObject.get(key) else null
    }

    /**
     * The subclass captures the nested generic type so that Gson can rebuild the map and the
     * JsonElement values at runtime.
     */
    class MapTypeToken : TypeToken<Map<String, Map<String, JsonElement>>>()
}
