/*
 * A data class holding one path string, so instances compare by value.
 */
package com.ixnobex.feature.ui.event

data class PhotoSelectEvent(val path: String)
