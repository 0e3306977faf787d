/*
 * Keeps mentions whole. After each edit it removes the first mention whose text was partly erased,
 * then sets the movement method to ClickableLinkMovementMethod's instance.
 */
package com.lanreza.starhalo.ui.upload.richtext.edit

import android.text.Editable
import android.text.TextWatcher
import com.lanreza.starhalo.ui.upload.richtext.ClickableLinkMovementMethod

class RichTextWatcher(private val editText: RichEditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val text = editText.text
        if (text != null) {
            val allSpans = text.getSpans(0, text.length, MentionSpan::class.java)
            for (span in allSpans) {
                if (span.isTruncated()) {
                    span.removeFromText()
                    // Removing a mention edits the text and fires this watcher again, which then
                    // handles any further truncated span.
                    break
                }
            }
        }
        editText.movementMethod = ClickableLinkMovementMethod.getInstance()
    }
}
