/*
 * Base for attachment views: it takes the shared context, parent, stats provider and callbacks,
 * and inflates the subclass's layout into rootView when it is constructed.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener

abstract class BaseAttachViewHolder(val context: Context, val parentView: ViewGroup, val statKeyProvider: StatKeyProvider, val postCallbacks: PostActionListener?) {
    val rootView: View

    abstract fun getLayoutResId(): Int

    init {
        // This is called from the base init, before subclass fields exist, so overrides must
        // return a constant and not read their own state.
        val layoutId = getLayoutResId()
        // attachToRoot is false, so the parent only supplies layout params and the caller must add
        // rootView to a view hierarchy.
        this.rootView = LayoutInflater.from(context).inflate(layoutId, parentView, false)
    }
}
