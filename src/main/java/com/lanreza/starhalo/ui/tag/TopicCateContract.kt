/*
 * Groups the contracts for loading topic categories: the list view shows TopicCateEntity items,
 * and loadCates reports through TopicCateCallback with either an entity or an error message.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.library.base.view.ListDataView
import com.ixnobex.library.base.view.LoadingView
import com.lanreza.starhalo.entity.TopicCateEntity

interface TopicCateContract {

    interface TopicCateListView : ListDataView<TopicCateEntity>

    interface TopicCatePresenter : LoadingView {

        fun loadCates(lastData: TopicCateEntity?, callback: TopicCateCallback?)
    }

    interface TopicCateCallback {

        fun onCatesLoaded(result: TopicCateEntity?)

        fun onCatesFailed(error: String?)
    }

}
