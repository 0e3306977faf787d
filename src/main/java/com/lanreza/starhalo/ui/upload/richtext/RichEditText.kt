/*
 * An EditText that keeps topic tags as TagSpan objects inside its editable text and turns them
 * into strings for upload. addTag inserts a span at the selection end that onSelectionChanged
 * records, and refuses a hash that is already present. Each constructor attaches a TagSpanWatcher
 * that prunes spans after edits. Every getter reads all TagSpans over the full text: getRichText
 * mixes plain text with each span's rich text, getRichInfo emits JSON, and the rest join or count
 * tag fields.
 */
package com.lanreza.starhalo.ui.upload.richtext

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.ixnobex.library.base.f.s
import org.json.JSONArray
import org.json.JSONObject

class RichEditText : AppCompatEditText {

    private val TAG = "RichEditText"
    private val watcher = TagSpanWatcher(this)
    /**
     * Each constructor sets this to the current text colour until setTagColor is called; a span
     * takes the value at creation, so a later change affects only new tags.
     */
    private var tagColor = 0
    /**
     * Set to the selection end, so addTag inserts after any selected text rather than at its
     * start.
     */
    private var curSelection = 0 //当前光标

    fun setTagColor(color: Int) {
        tagColor = color
    }

    /**
     * Each constructor registers the watcher and seeds tagColor; on API 26 and 27 only, it also
     * switches the view to a software layer.
     */
    constructor(context: Context) : super(context) {
        addTextChangedListener(watcher)//动态添加文本监听器
        tagColor = currentTextColor
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addTextChangedListener(watcher)
        tagColor = currentTextColor
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addTextChangedListener(watcher)
        tagColor = currentTextColor
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        curSelection = selEnd
    }

    /**
     * 在当前光标位置插入标签Span
     * @param tagName 标签名称
     */
    fun addTag(tagName: String?, tagHash: String?, tagEn: String?) {
        // A null name or hash makes the call do nothing, without showing the duplicate message.
        if (tagName != null && tagHash != null) {
            // The hash is matched against each entry of the comma-joined string from getTagHashs().
            // A hash already present stops the insert.
            if (tagHash in getTagHashs().split(",")) {
                s.b("The topic already exists")
                return
            }
            val tagSpan = TagSpan(this, TagInfo(tagName, tagHash, tagEn), tagColor)
            tagSpan.insertAt(curSelection)
        }
    }

    /**
     * 根据每个标签存储的信息构建最终的 RichText
     * 换行替换为 <br/>
     */
    fun getRichText(tagLang: String): String {
        val text = editableText
        return if (text != null) {
            val end = text.length
            val source = text.toString()
            // Spans are sorted by start so that last only moves forward; e.g. source "hi\nok #a"
            // with a span on 6..8 gives "hi<br/>ok " + richText(tagLang), then an empty tail.
            val spans = text.getSpans(0, end, TagSpan::class.java)

            var tempTagText = ""
            var last = 0

            //替换tagSpan的tag文本
            spans?.sortedBy { text.getSpanStart(it) }?.forEach {
                // Only the span's own range is replaced by the tag's rich text.
                tempTagText += source.substring(last, text.getSpanStart(it)).replace("\n", "<br/>") + it.richText(tagLang)
                last = text.getSpanEnd(it)
            }
            // The text after the last span, or the whole text when there are no spans, gets the
            // same newline replacement.
            tempTagText += source.substring(last).replace("\n", "<br/>")

            tempTagText
        } else {
            ""
        }
    }

    /**
     * 获取tag列表并构建json, 标签放在 'tag' 数组中
     */
    fun getRichInfo(): String {
        val json = JSONObject()
        val editableText = this.editableText

        val spans = editableText?.getSpans(0, this.editableText.length, TagSpan::class.java)
        // With no spans the result is "{}" with no tag key.
        if (spans != null && spans.isNotEmpty()) {
            val tagArray = JSONArray()
            // Entries follow the order getSpans returns, not text position as in getRichText.
            spans.forEach {
                tagArray.put(it.toJson())
            }
            json.put("tag", tagArray)
        }

        return json.toString()
    }

    /**
     * 获取所有标签文本并逗号拼接
     */
    fun getTags(): String {
        val text = editableText
        val spans = text?.getSpans(0, this.editableText.length, TagSpan::class.java)
        // The extractor companion objects act as the transform; a null editable gives an empty
        // string.
        return spans?.joinToString(",", transform = TagNameExtractor) ?: ""
    }

    fun getTagEns(): String {
        val text = editableText
        val spans = text?.getSpans(0, this.editableText.length, TagSpan::class.java)
        return spans?.joinToString(",", transform = TagEnExtractor)?.toString() ?: ""
    }

    fun getTagHashs(): String {
        val text = editableText
        val spans = text?.getSpans(0, this.editableText.length, TagSpan::class.java)
        // addTag splits this result on commas for its duplicate check.
        return spans?.joinToString(",", transform = TagHashExtractor) ?: ""
    }

    /**
     * 判断当前编辑的文本是否包含标签
     */
    fun hasTag(): Boolean {
        val text = editableText
        val spans = text?.getSpans(0, this.editableText.length, TagSpan::class.java)
        return spans != null && spans.isNotEmpty()
    }

    /**
     * 包含的话题数
     */
    fun getTagCount(): Int {
        val text = editableText
        val spans = text?.getSpans(0, this.editableText.length, TagSpan::class.java)
        return spans?.size ?: 0
    }
}
