/*
 * Tells the Luban compressor which image paths to compress: only non-empty paths that do not end
 * in ".gif", in any letter case.
 */
package com.lanreza.starhalo.ui.upload.poll

import android.text.TextUtils
import top.zibin.luban.CompressionPredicate

object NonGifFilter: CompressionPredicate {
    override fun apply(path: String?): Boolean {

        if (TextUtils.isEmpty(path)) {
            return false
        }
        val lowerCase = path!!.lowercase()
        val skip = lowerCase.endsWith(".gif")
        return !skip
    }
}
