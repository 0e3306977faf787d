/*
 * Immutable record pairing a name with two image strings, img and img_big.
 */
package com.lanreza.starhalo.entity

data class BgImageEntity(
    val name: String,
    val img: String,
    val img_big: String
)
