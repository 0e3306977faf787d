/*
 * View callbacks for a daily-score screen: deliver a nullable score entity or an error message.
 */
package com.lanreza.starhalo.ui.tag

import com.lanreza.starhalo.entity.TopicDailyScoreEntity
import com.ixnobex.library.base.view.ContextView

interface TopicDailyScoreContract {

    interface TopicDailyScoreView : ContextView {
        fun showDailyScore(entity: TopicDailyScoreEntity?)

        fun showError(message: String?)
    }
}
