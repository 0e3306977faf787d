/*
 * Callbacks for a post's playback state and for taps on its content.
 */
package com.lanreza.starhalo.ui.home.nearby.post

import android.view.View

interface PostActionListener {
    fun onPlayStateChanged(playing: Boolean)

    fun onContentClick(view: View, showComment: Boolean)
}
