/*
 * Function object that gives joinToString a span's tagEn, or an empty string.
 */
package com.lanreza.starhalo.ui.upload.richtext

class TagEnExtractor {
    companion object : (TagSpan) -> CharSequence {
        override operator fun invoke(tagSpan: TagSpan): CharSequence {
            return tagSpan.info.tagEn ?: ""
        }
    }
}
