/*
 * Declares a single-method supplier of a token string.
 */
package com.ixnobex.login.token

interface TokenSource {
    fun getToken(): String;
}
