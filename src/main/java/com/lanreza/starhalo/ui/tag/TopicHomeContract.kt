/*
 * View callbacks for a topic home screen: receive nullable home info, or an error message.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.library.base.view.ContextView
import com.lanreza.starhalo.entity.TopicHomeInfoEntity

interface TopicHomeContract {

    interface TopicHomeView : ContextView {
        fun showHomeInfo(info: TopicHomeInfoEntity?)
        fun showError(msg: String?)
    }

}
