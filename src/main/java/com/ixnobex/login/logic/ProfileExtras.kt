/*
 * Supplies and clears a login-info map; resolveType gives Int for "sexual" and "verified", and
 * String for every other key.
 */
package com.ixnobex.login.logic

import kotlin.reflect.KClass

interface ProfileExtras {
    fun getLoginInfo(): Map<String, Any?>?
    fun clearLoginInfo()

    companion object {
        fun resolveType(key: String): KClass<*> = when (key) {
            "sexual", "verified" -> Int::class
            else -> String::class
        }
    }
}
