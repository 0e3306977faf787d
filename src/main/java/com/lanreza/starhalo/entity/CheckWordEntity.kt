package com.lanreza.starhalo.entity

/**
 * The sensitive word check of a text: result "true" when it holds such words; after is the text
 * to post otherwise.
 */
class CheckWordEntity {
    var result: String? = null
    var after: String? = null
}
