/*
 * Contract for typed key-value storage: gets fall back to defValue, puts report whether the write
 * succeeded, and batch groups several calls.
 */
package com.ixnobex.library.preferences.api

interface Preferences {
    fun getInt(key: String, defValue: Int): Int
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun getString(key: String, defValue: String): String

    fun putInt(key: String, value: Int): Boolean
    fun putBoolean(key: String, value: Boolean): Boolean
    fun putString(key: String, value: String): Boolean
    fun putLong(key: String, value: Long): Boolean
    fun putFloat(key: String, value: Float): Boolean
    fun putDouble(key: String, value: Double): Boolean

    /**
     * Batches use synchronous writes unless the caller passes false.
     */
    fun batch(syncApply: Boolean = true): PreferenceBatch
}
