/*
 * Parses JSON through one shared Gson instance.
 */
package com.ixnobex.feature.privatemessage.core.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String?, classOfT: Class<T>): T? {
        // Malformed JSON is logged and returns null; other exceptions still propagate.
        return try {
            gson.fromJson(json, classOfT)
        } catch (e: JsonSyntaxException) {
            MsgLogger.error("json parse error, $e")
            null
        }
    }
}
