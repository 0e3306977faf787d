/*
 * Adds emoji support to a QMUILinkTextView by passing every filter change and all-caps change
 * through one EmojiTextViewHelper, which is created on first use and then reused.
 */
package com.ixnobex.feature.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.util.AttributeSet

import androidx.emoji.widget.EmojiTextViewHelper

import com.ixnobex.library.base.widget.textview.QMUILinkTextView

class MessageEmojiTextView : QMUILinkTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs)
    constructor(context: Context, linkTextColor: ColorStateList, linkBgColor: ColorStateList) : super(context, linkTextColor, linkBgColor)


    private var emojiTextViewHelper : EmojiTextViewHelper? = null

    /**
     * Builds the helper on first call and applies its transformation method once at that point;
     * later calls return the same instance.
     */
    private fun getEmojiHelper() : EmojiTextViewHelper{
        if(emojiTextViewHelper == null){
            emojiTextViewHelper = EmojiTextViewHelper(this).apply { updateTransformationMethod() }
        }
        return emojiTextViewHelper!!
    }

    override fun setFilters(filters: Array<InputFilter>) {
        // The helper returns the given filters with its own emoji filter added, and the parent
        // stores that combined array.
        super.setFilters(getEmojiHelper().getFilters(filters))
    }

    override fun setAllCaps(allCaps: Boolean) {
        super.setAllCaps(allCaps)
        // The parent's all-caps handling runs first, then the helper is told about the same flag.
        getEmojiHelper().setAllCaps(allCaps)
    }

}
