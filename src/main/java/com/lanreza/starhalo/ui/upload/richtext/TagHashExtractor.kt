/*
 * Function object giving a span's tagHash; it is the transform in getTagHashs.
 */
package com.lanreza.starhalo.ui.upload.richtext

class TagHashExtractor {
    companion object : (TagSpan) -> String {
        override operator fun invoke(tagSpan: TagSpan): String {
            return tagSpan.info.tagHash
        }
    }
}
