/*
 * Declares the two callbacks through which loading the article text reports success or failure.
 */
package com.lanreza.starhalo.ui.article

import com.ixnobex.library.base.view.ContextView

interface ArticleContract {
    interface ArticleView : ContextView {
        fun onDataLoaded(data: String)
        fun onLoadFailed(err: String?)
    }
}
