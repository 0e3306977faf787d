/*
 * Holds one topic banner: its id, image and the deep link it opens.
 */
package com.lanreza.starhalo.entity

data class TopicBannerEntity(
    val id: String,
    val image: String,
    val deepLink: String,
)
