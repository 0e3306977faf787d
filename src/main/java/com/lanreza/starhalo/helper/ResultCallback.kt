/*
 * Receives ConfigLoader results: the cached value, a failure message, or a fresh network value.
 */
package com.lanreza.starhalo.helper

import com.google.gson.JsonElement

interface ResultCallback {
    fun onLoaded(data: JsonElement?)
    fun onFailed(msg: String?)
    fun onUpdated(data: JsonElement?)
}
