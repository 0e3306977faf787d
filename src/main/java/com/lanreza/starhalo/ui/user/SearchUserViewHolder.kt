/*
 * Shows one user row in search results, using the follow_user_item layout. After the base binding,
 * it puts the user's uid into the bio view, passing the search key to WordUtil for highlighting.
 */
package com.lanreza.starhalo.ui.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.UserDetailInfo
import com.lanreza.starhalo.utils.WordUtil

class SearchUserViewHolder : UserViewHolder {
    companion object Factory {
        fun create(viewGroup: ViewGroup, pageReferer: String, interactive: Boolean): SearchUserViewHolder {
            val context = viewGroup.context
            val view = LayoutInflater.from(context).inflate(R.layout.follow_user_item, viewGroup, false)
            return SearchUserViewHolder(view, pageReferer).apply {
                this.interactive = interactive
            }
        }
    }

    /**
     * These calls run after super.bind, so they override whatever the base set on tvBio and
     * idPrefix; highlightKeyword receives R.color.red, the uid and the key.
     */
    override fun bind(info: UserDetailInfo?, key: String?) {
        super.bind(info, key)
        setGone(R.id.tvBio, true)
        setGone(R.id.idPrefix, true)
        setText(R.id.tvBio, WordUtil.highlightKeyword(itemView.context, R.color.red, info?.uid, key))
    }

    constructor(view: View, referrer: String) : super(view, referrer)
}
