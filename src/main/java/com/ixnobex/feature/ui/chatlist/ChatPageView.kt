/*
 * A fragment-providing chat page carrying an empty listener marker interface.
 */
package com.ixnobex.feature.ui.chatlist

import com.ixnobex.feature.base.publish.ui.FragmentProvider

/**
 * 会话列表
 */
interface ChatPageView: FragmentProvider {
    interface ChatPageListener
}
