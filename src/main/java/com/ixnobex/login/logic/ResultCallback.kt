package com.ixnobex.login.logic

/**
 * Generic result callback. Both the code and the payload may be null.
 */
interface ResultCallback<T> {
    fun onFailure(what: Int?, msg: String?)

    fun onResult(what: Int?, msg: T?)
}
