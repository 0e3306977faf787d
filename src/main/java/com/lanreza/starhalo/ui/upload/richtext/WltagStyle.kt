/*
 * Text color plus underline and bold flags for a wltag span.
 */
package com.lanreza.starhalo.ui.upload.richtext

data class WltagStyle(
    val color: Int = 0,
    val underline: Boolean = false,
    val bold: Boolean = false
)
