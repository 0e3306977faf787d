/*
 * Inflates the view_repost_delete_attach layout through BaseAttachViewHolder and adds no views,
 * binding or click handling of its own.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.content.Context
import android.view.ViewGroup
import com.lanreza.starhalo.R
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener

class RepostDeleteAttachViewHolder(context: Context, parentView: ViewGroup, statKeyProvider: StatKeyProvider, postCallbacks: PostActionListener?) : BaseAttachViewHolder(context, parentView, statKeyProvider, postCallbacks) {

    override fun getLayoutResId(): Int {
        return R.layout.view_repost_delete_attach
    }
}
