/*
 * Declares a chainable batch in which each call queues a read or write and returns the batch, and
 * takeOperations hands back Operation records in call order.
 */
package com.ixnobex.library.preferences.api

interface PreferenceBatch {
    fun getInt(key: String, defValue: Int): PreferenceBatch
    fun getString(key: String, defValue: String): PreferenceBatch

    fun putInt(key: String, value: Int): PreferenceBatch
    fun putBoolean(key: String, value: Boolean): PreferenceBatch
    fun putString(key: String, value: String): PreferenceBatch

    fun takeOperations(): Array<Operation>

    /**
     * One finished step; result is the value read for a get, or the write's success Boolean for a
     * put.
     */
    class Operation(private val key: String, private var result: Any, private val type: Int, private val operation: Int) {
        fun getKey() = key
        // The cast is unchecked, so a wrong T shows up as ClassCastException where the value is
        // used, e.g. getResult<String>() on an int get.
        fun <T> getResult() = result as T
        fun setResult(newResult: Any) {
            result = newResult
        }

        companion object {
            const val OPERATION_GET = 1
            const val OPERATION_PUT = 2

            const val TYPE_INT = 1
            const val TYPE_BOOLEAN = 2
            const val TYPE_STRING = 3
        }
    }
}
