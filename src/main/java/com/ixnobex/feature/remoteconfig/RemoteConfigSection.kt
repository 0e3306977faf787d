/*
 * Answers typed lookups for one config section from its JSON object. Each getter gets the key
 * through findValue, which wraps that member in a JsonConfigValue cached per key, and then
 * converts it. The default is returned when the key is absent or the conversion yields null. A
 * null or non-object element sends every lookup to the default.
 */
package com.ixnobex.feature.remoteconfig

import com.google.gson.JsonElement
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.remoteconfig.api.ConfigData
import com.ixnobex.feature.remoteconfig.api.ConfigGetter
import java.lang.reflect.Type

class RemoteConfigSection(sectionKey: String, functionKey: String, private val remoteJsonElement: JsonElement?) : ConfigGetter {

    private val valueCache: HashMap<String, ConfigData> by lazy { HashMap<String, ConfigData>() }

    init {
        if (remoteJsonElement == null) {
            Logger.logWarn("config", "sectionKey=$sectionKey, functionKey=$functionKey, remoteJsonElement is empty!")
        }
    }

    override fun getBoolean(key: String, default: Boolean): Boolean {
        val value = findValue(key)
        // A key that is present but not a boolean gives false rather than default, because
        // isEnabled never returns null; getInt and getLong work the same way and give 0.
        return value?.isEnabled() ?: default
    }

    override fun getInt(key: String, default: Int): Int {
        val value = findValue(key)
        return value?.version ?: default
    }

    override fun getLong(key: String, default: Long): Long {
        val value = findValue(key)
        return value?.timestamp ?: default
    }

    override fun getString(key: String, default: String): String {
        val value = findValue(key)
        return value?.content ?: default
    }

    override fun <T : Any> getObject(key: String, classOfT: Class<T>, default: T?): T? {
        val value = findValue(key)
        return value?.parseAs(classOfT) ?: default
    }

    override fun <T : Any> getObjectByType(key: String, typeOfT: Type, default: T?): T? {
        val value = findValue(key)
        return value?.parseAsType(typeOfT) ?: default
    }

    // Wraps the value under key in a cached ConfigData; null when the key is absent.
    private fun findValue(key: String): ConfigData? {
        // Hits are read under the same lock that covers building and storing the entry.
        synchronized(valueCache) {
            if (valueCache.containsKey(key)) {
                return valueCache[key]
            }
            // A missing key is not cached, so each later lookup of it checks the element again and
            // logs the error again.
            return if (remoteJsonElement != null && remoteJsonElement.isJsonObject && remoteJsonElement.asJsonObject.has(key)) {
                val element = remoteJsonElement.asJsonObject.get(key)
                val value = JsonConfigValue(element)
                valueCache[key] = value
                value
            } else {
                Logger.logError("config", "get value error, can not find the value by key!")
                null
            }
        }
    }
}
