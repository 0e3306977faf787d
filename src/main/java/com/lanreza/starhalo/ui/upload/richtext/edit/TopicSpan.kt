/*
 * A topic mention shown as "#" plus the topic name. It is written out as a wltag of type "tag"
 * whose value is the hash and whose deep link carries the name, hash and language.
 */
package com.lanreza.starhalo.ui.upload.richtext.edit

import android.net.Uri
import android.widget.EditText
import org.json.JSONException
import org.json.JSONObject

class TopicSpan(editText: EditText, private val tag: TagObj, color: Int)
    : MentionSpan(editText, color) {

    private val displayText = "#${tag.tag}"

    fun getTag(): TagObj {
        return tag
    }

    override fun getPrefix(): String = "#"
    override fun getDisplayText(): String = displayText
    override fun getRawValue(): String {
        val value = tag.tagHash
        val lang = tag.tagLang
        val type = "tag"
        // A missing language becomes an empty tag_lang parameter.
        val deepLink = buildDeepLink(tag.tag, value, lang ?: "")

        return formatTag(type, value, deepLink, getDisplayText())
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jo = JSONObject()
        jo.put("value", tag.tagHash)
        jo.put("text", tag.tag)
        return jo
    }

    private fun buildDeepLink(tag: String, tagHash: String, tagLang: String): String {
        // Uri.encode escapes each part, so a name "my cat" appears as tag=my%20cat.
        return "starhalo://dispatch?event_type=tag&tag=${Uri.encode(tag)}&tag_type=all&tag_hash=${Uri.encode(tagHash)}&tag_lang=${Uri.encode(tagLang)}"
    }
}
