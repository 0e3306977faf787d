/*
 * Builds an "@nickname" mention span for one user. Its raw value is formed from the "user" type,
 * the uid, an in-app user-detail link and the display text, and toJson returns the uid and the
 * nickname without the "@".
 */
package com.lanreza.starhalo.ui.upload.richtext.edit

import android.widget.EditText
import org.json.JSONObject

class MentionSpan2(editText: EditText, val uid: String, private val nickname: String, color: Int) :
        MentionSpan(editText, color) {

    private val mentionText = "@$nickname"

    override fun getDisplayText(): String = mentionText

    override fun getRawValue(): String = MentionSpan.formatTag("user", uid, buildDetailUrl(), mentionText)

    override fun getPrefix(): String = "@"

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("value", uid)
        json.put("text", nickname)
        return json
    }

    private fun buildDetailUrl(): String {
        return "starhalo://dispatch?event_type=user_detail&userId=$uid"
    }

    companion object
}
