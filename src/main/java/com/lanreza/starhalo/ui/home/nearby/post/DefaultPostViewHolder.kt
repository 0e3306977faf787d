/*
 * Generic post row that keeps the base holder's binding unchanged and ignores requests to open
 * comments.
 */
package com.lanreza.starhalo.ui.home.nearby.post

import android.view.View
import com.lanreza.starhalo.ui.home.HomeFeedDelegate

class DefaultPostViewHolder(view: View, adapterDelegate: HomeFeedDelegate, viewType: Int) : BasePostViewHolder(view, adapterDelegate.statKeyProvider, viewType) {

    override fun openComment(view: View, showComment: Boolean) {
    }
}
