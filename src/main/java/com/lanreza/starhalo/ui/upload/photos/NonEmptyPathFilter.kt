/*
 * Luban compression predicate that allows compression only for a non-null, non-empty path.
 */
package com.lanreza.starhalo.ui.upload.photos

import android.text.TextUtils
import top.zibin.luban.CompressionPredicate

internal object NonEmptyPathFilter : CompressionPredicate {
    override fun apply(path: String?): Boolean {
        return !TextUtils.isEmpty(path)
    }
}
