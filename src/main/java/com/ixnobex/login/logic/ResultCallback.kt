/*
 * Callback reporting success with a code and data, or an error with a code and message.
 */
package com.ixnobex.login.logic

interface ResultCallback<in T> {
    fun onSuccess(code: Int?, data: T?)

    fun onError(code: Int?, message: String?)
}
