/*
 * Star-rank contracts: a list view of topic members, a rank view that adds rank display, and a
 * loading presenter that can also join the topic.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.library.base.view.ListDataView
import com.ixnobex.library.base.view.LoadingView
import com.lanreza.starhalo.entity.TopicMemberUser
import com.lanreza.starhalo.entity.TopicStarRankEntity

interface TopicStarRankContract {

    interface MemberListView : ListDataView<TopicMemberUser>

    interface StarRankView : MemberListView {
        fun showStarRank(rank: TopicStarRankEntity?)
    }

    interface StarRankPresenter : LoadingView {
        fun joinTopic(referer: String)
    }
}
