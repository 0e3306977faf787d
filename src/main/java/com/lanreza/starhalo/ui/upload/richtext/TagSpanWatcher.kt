/*
 * RichEditText attaches this watcher to its own text. After each edit it scans the tag spans and
 * removes the first one whose needsRemoval reports true. It then reassigns the editor's movement
 * method.
 */
package com.lanreza.starhalo.ui.upload.richtext

import android.text.Editable
import android.text.TextWatcher

class TagSpanWatcher internal constructor(private val editor: RichEditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Reads the editor's current text rather than the s argument.
        val editable: Editable? = editor.text
        val len = editable?.length
        if (editable != null) {
            val spans: Array<TagSpan> = editable.getSpans(0, len ?: 0, TagSpan::class.java)

            // Removes at most one span per call, because the loop stops at the first match.
            for (span in spans) {
                if (span.needsRemoval()) {
                    span.remove()
                    break
                }
            }
        }
        // Runs after every change, whether or not a span was removed.
        editor.movementMethod = MovementMethodFactory.create()
    }
}
