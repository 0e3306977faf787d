/*
 * Base for spans that mark a mention inserted into an EditText. insertSpan drops a just-typed
 * prefix character and inserts the subclass's display text, wrapped in this span and padded with
 * spaces. isTruncated and removeFromText let a watcher delete the whole mention once any of its
 * characters is erased. formatTag builds the escaped wltag markup that subclasses return.
 */
package com.lanreza.starhalo.ui.upload.richtext.edit

import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText

abstract class MentionSpan(private val editText: EditText, private var color: Int) : ClickableSpan() {
    fun setColor(c: Int) {
        color = c
    }
    /**
     * The range check skips selecting when the span has been removed during the 80 ms delay, since
     * getSpanStart and getSpanEnd then return -1.
     */
    override fun onClick(v: View) {
        val text = editText.text
        if (text != null) {
            editText.postDelayed({
                val start = text.getSpanStart(this)
                val end = text.getSpanEnd(this)
                if (start >= 0 && (start <= text.length && (end >= 0 && end <= text.length)) && start <= end) {
                    editText.setSelection(text.getSpanStart(this), text.getSpanEnd(this))
                }
            }, 80)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = true
    }

    /**
     * Returns the position moved back by one if the prefix character was deleted. For example, "hi
     * #" at position 4 with prefix "#" becomes "hi " at 3.
     */
    private fun deleteTriggerChar(position: Int): Int {
        var result = position
        if (position > 0 && editText.text != null && position <= editText.text.length) {
            val textEditable = editText.text
            val cha = textEditable.subSequence(position - 1, position)
            if(cha.toString() == this.getPrefix()) {
                result -= 1
                textEditable.delete(position - 1, position)
            }
        }
        return result
    }

    /**
     * Example: "hi #" with the cursor at 4 and display text "#cat". The "#" is removed, and the
     * character before 3 is already a space, so none is added. "#cat" goes in at 3 and a space at
     * 7, giving "hi #cat " with the cursor at 8. A negative position appends instead.
     */
    fun insertSpan(cursorPosition: Int) {
        val position = deleteTriggerChar(cursorPosition)
        val spannableString = SpannableString(getDisplayText())
        spannableString.setSpan(this, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val textEditable = editText.text

        textEditable?.let {
            if (position > it.length) return
            if (position < 0) {
                it.append(" ")
                it.append(spannableString)
                it.append(" ")
                editText.setSelection(textEditable.length)
                return@let
            } else {
                var currentInsertSelection = position
                if (position > 0 && it[position - 1] != ' ') {
                    it.insert(
                        currentInsertSelection,
                        " "
                    )
                    currentInsertSelection++
                }
                if (currentInsertSelection <= it.length) {
                    it.insert(currentInsertSelection, spannableString)
                }
                currentInsertSelection += spannableString.length
                if (currentInsertSelection <= it.length) {
                    it.insert(currentInsertSelection, " ")
                    currentInsertSelection++
                    editText.setSelection(currentInsertSelection)
                }
            }
        }
        editText.invalidate()
    }

    /**
     * Deleting characters inside the span shrinks it, so "#cat" cut to "#ca" gives a length of 3,
     * below 4, and counts as truncated.
     */
    fun isTruncated(): Boolean {
        val editable = editText.text
        if (editable != null) {
            val displayTextLength =
                editable.getSpanEnd(this) - editable.getSpanStart(this)
            return getDisplayText().length > displayTextLength
        }
        return false
    }

    fun removeFromText() {
        val editable = editText.text
        if (editable != null) {
            val spannableBuilder = editable
                .replace(
                    editable.getSpanStart(this),
                    editable.getSpanEnd(this),
                    ""
                )
            spannableBuilder.removeSpan(this)
        }
    }

    abstract fun getPrefix(): String
    abstract fun getDisplayText(): String
    abstract fun getRawValue(): String

    companion object {
        /**
         * htmlEncode escapes quotes, angle brackets and the & between deep link parameters;
         * parsing the markup decodes them again.
         */
        fun formatTag(type: String, value: String, deepLink: String, visibleText: String): String {
            val html = "<wltag type=\"${TextUtils.htmlEncode(type)}\" value=\"${TextUtils.htmlEncode(value)}\" dlink=\"${TextUtils.htmlEncode(deepLink)}\">${TextUtils.htmlEncode(visibleText)}</wltag>"
            return html
        }
    }
}
