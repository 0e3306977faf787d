/*
 * Starts the trend-tag request through TopicRepository, with a TagListCallback passing the outcome
 * to the given view.
 */
package com.lanreza.starhalo.ui.tag

import com.lanreza.starhalo.entity.TagInfoEntity
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.ui.base.ContentView

class TagListLoader {

    fun loadTags(dataView: ContentView<List<TagInfoEntity?>>) {
        TopicRepository.loadTrendTags(TagListCallback(dataView))
    }
}
