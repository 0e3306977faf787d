/*
 * Carries an account state number together with a private numeric code.
 */
package com.ixnobex.login.logic

class AccountEvent constructor(val state: Int, private val code: Int)
