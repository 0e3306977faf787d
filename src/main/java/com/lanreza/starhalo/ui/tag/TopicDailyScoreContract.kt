package com.lanreza.starhalo.ui.tag

import com.lanreza.starhalo.entity.TopicDailyScoreEntity
import com.lanreza.starhalo.ui.base.ContentView

interface TopicDailyScoreContract {

    /**
     * View that receives the daily score content.
     */
    interface TopicDailyScoreView : ContentView<TopicDailyScoreEntity>
}
