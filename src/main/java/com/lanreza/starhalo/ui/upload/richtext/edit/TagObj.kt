/*
 * Holds one tag with its hash, plus an English form and a language, either of which may be null.
 */
package com.lanreza.starhalo.ui.upload.richtext.edit

data class TagObj(val tag: String, val tagHash: String, val tagEn: String?, val tagLang: String?)
