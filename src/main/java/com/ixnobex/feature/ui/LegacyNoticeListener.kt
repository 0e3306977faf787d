/*
 * Declares an empty, deprecated implementation of ChatPageView.ChatPageListener.
 */
package com.ixnobex.feature.ui

import com.ixnobex.feature.ui.chatlist.ChatPageView

@Deprecated("keep for delay init and compatibility")
class LegacyNoticeListener: ChatPageView.ChatPageListener
