/*
 * Keeps the list of text-post background categories that ConfigLoader delivers as JSON. It parses
 * that JSON into TextBgCategoryEntity objects, tells the UpdateListener, and flattens the list
 * into either adapter sections or a short preview list. Loading starts during construction, and
 * both the first load and later updates replace the whole list. Writes and reads lock the
 * repository instance, so a reader never sees a half-replaced list. Until a non-empty list
 * arrives, both getters use one "Color" category that has no images.
 */
package com.lanreza.starhalo.ui.upload

import android.content.Context
import com.chad.library.adapter.base.entity.SectionEntity
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.ixnobex.library.base.util.GsonUtils
import com.lanreza.starhalo.entity.BgImageEntity
import com.lanreza.starhalo.entity.TextBgCategoryEntity
import com.lanreza.starhalo.helper.ConfigLoader
import com.lanreza.starhalo.helper.ResultCallback

class TextBgRepository(private val context: Context, private val call: UpdateListener) {

    interface UpdateListener {
        fun onUpdate()
    }

    private val listener = object : ResultCallback {
        override fun onLoaded(element: JsonElement?) {
            parseCategories(element)
        }

        override fun onUpdated(data: JsonElement?) {
            parseCategories(data)
        }

        // A failure leaves the current categories in place, so the getters keep returning the last
        // good list or the default.
        override fun onFailed(s: String?) {

        }

    }
    private val fetcher = ConfigLoader(
        context, listener,
        "lazy_text_post", "text_post", "background", "items"
    )

    private var categories = mutableListOf<TextBgCategoryEntity>()

    // Fallback used while no categories have been loaded
    private val defaultData: List<TextBgCategoryEntity> by lazy {
        listOf(TextBgCategoryEntity("Color", listOf()))
    }

    /**
     * This must stay below the fetcher property, because Kotlin runs initializers in textual order
     * and fetcher would otherwise still be null here.
     */
    init {
        fetcher.load()
    }

    @Synchronized
    private fun parseCategories(element: JsonElement?) {
        if (element == null) {
            return
        }
        val type = object : TypeToken<List<TextBgCategoryEntity>>() {}
        // Malformed JSON becomes an empty list. That clears the categories, and the getters then
        // fall back to defaultData.
        val list: List<TextBgCategoryEntity> = try {
            GsonUtils.gson.fromJson(element, type.type)
        } catch (e: Exception) {
            listOf()
        }
        categories.clear()
        categories.addAll(list)
        // The listener is called while the lock is still held, on whichever thread ConfigLoader
        // delivered the data.
        call.onUpdate()
    }

    fun reload() {
        fetcher.fetch()
    }

    fun getSections(): List<SectionItem> {
        val list = mutableListOf<SectionItem>()
        synchronized(this) {
            // This local shadows the field, so the loop reads either the loaded list or the
            // default.
            val categories = if (categories.isNotEmpty()) categories else defaultData
            for (entity in categories) {
                list.add(SectionItem(true, entity.category))
                // A category with null data adds only its header. For example, the default gives a
                // single "Color" header and no image rows.
                entity.data ?: continue
                for (url in entity.data!!) {
                    list.add(SectionItem(url))
                }
            }
        }
        return list
    }

    // Collects at most 7 backgrounds, going through the categories in order
    fun getPreviewImages(): List<BgImageEntity> {
        synchronized(this) {
            val list = mutableListOf<BgImageEntity>()
            val categories = if (categories.isNotEmpty()) categories else defaultData
            for (entity in categories) {
                entity.data ?: continue
                for (url in entity.data!!) {
                    list.add(url)
                    // For example, with two categories of 5 and 4 images, the result is all 5 from
                    // the first category plus the first 2 from the second.
                    if (list.size >= 7) {
                        return list
                    }
                }
            }
            return list
        }
    }

    /**
     * Header rows carry only the category name. Image rows also keep the entity in image, which
     * only the constructor can set.
     */
    class SectionItem : SectionEntity<BgImageEntity> {
        var image: BgImageEntity? = null
            private set

        constructor(isHeader: Boolean, header: String?) : super(isHeader, header) {}
        constructor(bgUrl: BgImageEntity) : super(bgUrl) {
            image = bgUrl
        }
    }
}
