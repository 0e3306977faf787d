/*
 * An edit box where topics and user mentions are inserted as spans at the cursor and later read
 * back as wltag markup, JSON and comma-joined lists. Each constructor registers a RichTextWatcher
 * and sets both span colors to the current text color. curSelection is updated on each selection
 * change and marks where addTag and addUser insert. The read-back methods query whatever spans the
 * editable text holds at call time.
 */
package com.lanreza.starhalo.ui.upload.richtext.edit

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.ixnobex.library.base.util.ToastUtils
import org.json.JSONArray
import org.json.JSONObject

class RichEditText : AppCompatEditText {
    private val TAG = "RichEditText"
    private val watcher = RichTextWatcher(this)

    private var tagColor = 0

    private var userColor = 0
    private var curSelection = 0

    constructor(ctx: Context) : super(ctx) {
        addTextChangedListener(watcher)
        setTagColor(currentTextColor)
        setUserColor(currentTextColor)
        // Only on API 26 and 27 is the view drawn with a software layer.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        addTextChangedListener(watcher)
        setTagColor(currentTextColor)
        setUserColor(currentTextColor)
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

    }

    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        ctx,
        attrs,
        defStyleAttr
    ) {
        addTextChangedListener(watcher)
        setTagColor(currentTextColor)
        setUserColor(currentTextColor)
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    fun getTagColor(): Int = tagColor

    /**
     * Topic spans already in the text are recolored too, so old and new topics share the color.
     */
    fun setTagColor(color: Int) {
        tagColor = color
        val spans: Array<TopicSpan>? = editableText?.getSpans(
            0, editableText!!.length,
            TopicSpan::class.java
        )
        spans?.forEach { it ->
            it.setColor(color)
        }
    }

    fun getUserColor(): Int = userColor

    fun setUserColor(color: Int) {
        userColor = color
        val spans: Array<MentionSpan2>? = editableText?.getSpans(
            0,
            editableText!!.length,
            MentionSpan2::class.java
        )
        spans?.forEach {
            it.setColor(color)
        }
    }

    /**
     * Keeping the selection end means that, with a range selected, a new span goes after the range
     * rather than replacing it.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        curSelection = selEnd
    }

    override fun setSelection(index: Int) {
        super.setSelection(index)
        curSelection = index
    }

    fun addTag(tag: String?, tagHash: String?, tagEn: String?, tagLang: String?) {
        if (tag == null || tagHash == null) {
            return
        }
        // Rejected with a toast when the hash equals an entry of the comma-joined hash string of
        // the current topics.
        if (getTagHashs().split(",").contains(tagHash)) {
            ToastUtils.showShortAsync("The topic already exists")
            return
        }
        // Inserted at the last known cursor; insertSpan first removes a "#" typed just before it.
        TopicSpan(this, TagObj(tag, tagHash, tagEn, tagLang), tagColor).insertSpan(curSelection)
    }

    fun addUser(uid: String?, nickname: String?) {
        if (nickname == null || uid == null) {
            return
        }
        // Duplicates are matched by uid, so the same uid under another nickname is still refused.
        if (getUids().contains(uid)) {
            ToastUtils.showShortAsync("The user already exists")
            return
        }
        MentionSpan2(this, uid, nickname, userColor).insertSpan(curSelection)
    }

    /**
     * Escapes the text between spans, turns its newlines into <br/>, and writes each span's
     * unescaped wltag markup at the span's place. Writing markup apart from the escaped text keeps
     * it from being escaped. Example: "a\n#cat" becomes "a<br/><wltag ...>#cat</wltag>".
     */
    fun getRichText(): String {
        var text = ""
        editableText?.let {
            val sb = StringBuilder()
            var pos = 0
            // Fetches every MentionSpan subclass at once; sorting by start lets the output follow
            // the text's order.
            it.getSpans(0, it.length, MentionSpan::class.java)
                ?.sortedBy { item -> it.getSpanStart(item) }
                ?.forEach { item ->
                    val start = it.getSpanStart(item)
                    // A span that starts inside one already written is skipped, so its markup is
                    // lost and any of its text past pos comes out as plain text.
                    if (start < pos) return@forEach
                    sb.append(TextUtils.htmlEncode(it.subSequence(pos, start).toString()).replace("\n", "<br/>"))
                    sb.append(item.getRawValue())
                    // Jumping to the span end keeps the span's characters out of the plain text;
                    // the markup from getRawValue carries the display text instead.
                    pos = it.getSpanEnd(item)
                }
            sb.append(TextUtils.htmlEncode(it.subSequence(pos, it.length).toString()).replace("\n", "<br/>"))
            text = sb.toString()
        }
        return text
    }

    /**
     * Produces {"tag":[...],"user":[...]} from each span's toJson and leaves out a key that has no
     * spans, so text without mentions gives "{}".
     */
    fun getRichInfo(): String {
        val jo = JSONObject()
        val topicSpans: Array<TopicSpan>? = editableText?.getSpans(
            0, editableText!!.length,
            TopicSpan::class.java
        )
        topicSpans?.let {
            if (it.isNotEmpty()) {
                val ja = JSONArray()
                it.forEach { span ->
                    ja.put(span.toJson())
                }
                jo.put("tag", ja)
            }
        }

        val userSpans: Array<MentionSpan2>? = editableText?.getSpans(
            0, editableText!!.length,
            MentionSpan2::class.java
        )
        userSpans?.let {
            if (it.isNotEmpty()) {
                val ja = JSONArray()
                it.forEach { span ->
                    ja.put(span.toJson())
                }
                jo.put("user", ja)
            }
        }
        return jo.toString()
    }

    fun getUids(): List<String> {
        val spans = editableText?.getSpans(
            0, editableText!!.length,
            MentionSpan2::class.java
        )
        return spans?.map { it.uid } ?: listOf()
    }

    /**
     * Joins topic names in getSpans order; text without topics gives an empty string.
     */
    fun getTags(): String {
        val spans = editableText?.getSpans(
            0, editableText!!.length,
            TopicSpan::class.java
        )
        return spans?.joinToString(",") { it.getTag().tag } ?: ""
    }

    /**
     * A topic with no English name leaves an empty entry, so tagEn values "x" and null give "x,".
     */
    fun getTagEns(): String {
        val spans = editableText?.getSpans(
            0, editableText!!.length,
            TopicSpan::class.java
        )
        return spans?.joinToString(",") { it.getTag().tagEn ?: "" } ?: ""
    }

    /**
     * Feeds addTag's duplicate check, which splits this string on commas.
     */
    fun getTagHashs(): String {
        val spans = editableText?.getSpans(
            0, editableText!!.length,
            TopicSpan::class.java
        )
        return spans?.joinToString(",") { it.getTag().tagHash } ?: ""
    }

    fun hasTag(): Boolean {
        val spans: Array<TopicSpan>? = editableText?.getSpans(
            0, editableText!!.length,
            TopicSpan::class.java
        )
        spans?.let {
            return it.isNotEmpty()
        }
        return false
    }

    fun getTagCount(): Int {
        val spans: Array<TopicSpan>? = editableText?.getSpans(
            0, editableText!!.length,
            TopicSpan::class.java
        )
        return spans?.size ?: 0
    }

    fun getUserCount(): Int {
        val spans: Array<MentionSpan2>? = editableText?.getSpans(
            0, editableText!!.length,
            MentionSpan2::class.java
        )
        return spans?.size ?: 0
    }
}
