/*
 * Declares how to select, deselect and check the selection of items of type T.
 */
package com.ixnobex.feature.ui

interface Selectable<T> {

    fun select(item:T)

    fun deselect(item:T)

    fun isSelected(item:T):Boolean
}
