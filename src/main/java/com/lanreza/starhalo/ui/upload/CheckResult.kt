/*
 * Immutable pair of a boolean result and a text message, with value-based equality from the data
 * class.
 */
package com.lanreza.starhalo.ui.upload

data class CheckResult(val result: Boolean, val message: String) {
}
