/*
 * Wraps one JSON element from a config section and reads it as a boolean, int, long, string or
 * parsed object, as ConfigData requires. The boolean and number readers accept either that JSON
 * type or a string holding it, and fall back to false or 0 for anything else, including objects,
 * arrays and JSON null. Parsed objects are built with RemoteConfigManager's Gson and kept, so
 * later calls return the first result instead of parsing again.
 */
package com.ixnobex.feature.remoteconfig

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.remoteconfig.api.ConfigData
import java.lang.reflect.Type

class JsonConfigValue(private val jsonElement: JsonElement) : ConfigData {

    /**
     * These hold the first non-null result of parseAs and parseAsType; once set, each is returned
     * no matter which class or type a later call passes.
     */
    private var cachedObject: Any? = null
    private var cachedTypedObject: Any? = null

    override fun isEnabled(): Boolean {
        if (jsonElement.isJsonPrimitive) {
            val primitive = jsonElement as JsonPrimitive
            if (primitive.isBoolean) {
                return primitive.asBoolean
            }
            if (primitive.isString) {
                try {
                    // Kotlin's toBoolean gives true only for "true" in any letter case, so "yes"
                    // or "1" read as false.
                    return primitive.asString.toBoolean()
                } catch (ex: Exception) {
                    Logger.logException("config", "configValue is $jsonElement and asBoolean error", ex)
                }
            }
        }
        return false
    }

    override val version: Int
        get() {
            if (jsonElement.isJsonPrimitive) {
                val primitive = jsonElement as JsonPrimitive
                if (primitive.isNumber) {
                    // Gson narrows a JSON number such as 3.7 to 3 here, while the string "3.7"
                    // fails toInt and yields 0.
                    return primitive.asInt
                }
                if (primitive.isString) {
                    try {
                        return primitive.asString.toInt()
                    } catch (ex: NumberFormatException) {
                        Logger.logException("config", "configValue is $jsonElement and asInt error", ex)
                    }
                }
            }
            return 0
        }

    override val timestamp: Long
        get() {
            if (jsonElement.isJsonPrimitive) {
                val primitive = jsonElement as JsonPrimitive
                if (primitive.isNumber) {
                    return primitive.asLong
                }
                if (primitive.isString) {
                    try {
                        return primitive.asString.toLong()
                    } catch (ex: NumberFormatException) {
                        Logger.logException("config", "configValue is $jsonElement and asLong error", ex)
                    }
                }
            }
            return 0
        }

    override val content: String
        get() {
            if (jsonElement.isJsonPrimitive) {
                val primitive = jsonElement as JsonPrimitive
                if (primitive.isString) {
                    return primitive.asString
                }
            }
            // Values that are not strings come back as their JSON text, so the number 5 gives "5"
            // and an object gives its serialized form.
            return jsonElement.toString()
        }

    override fun <T> parseAs(classOfT: Class<T>): T? {
        if (cachedObject != null) {
            return cachedObject as T?
        }
        try {
            // A null result is not cached, so the next call parses the element again.
            val parsedObject: T? = RemoteConfigManager.getGson().fromJson(jsonElement, classOfT)
            cachedObject = parsedObject
            return parsedObject
        } catch (ex: Exception) {
            Logger.logException("config", "configValue is $jsonElement and asObject($classOfT) error", ex)
        }
        return null
    }

    override fun <T> parseAsType(typeOfT: Type): T? {
        if (cachedTypedObject != null) {
            return cachedTypedObject as T?
        }
        try {
            val parsedObject: T? = RemoteConfigManager.getGson().fromJson(jsonElement, typeOfT)
            cachedTypedObject = parsedObject
            return parsedObject
        } catch (ex: Exception) {
            Logger.logException("config", "configValue is $jsonElement and asObject($typeOfT) error", ex)
        }
        return null
    }

}
