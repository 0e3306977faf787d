package com.ixnobex.feature.ui

/**
 * No rule is given for duplicates or absent items. Each implementation decides how to handle them.
 */
interface Selectable<T> {

    fun add2(item:T)

    fun remove2(item:T)

    fun contains2(item:T):Boolean
}
