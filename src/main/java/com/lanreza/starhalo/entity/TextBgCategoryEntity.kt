/*
 * Groups background images under a category name; data may be null.
 */
package com.lanreza.starhalo.entity

data class TextBgCategoryEntity(
    val category: String,
    val data: List<BgImageEntity>?
)
