/*
 * Image list to display, with index defaulting to 0 when omitted.
 */
package com.lanreza.starhalo.entity

data class JsImageDisplayData(
    val image: List<String>?,
    val index:Int = 0
)
