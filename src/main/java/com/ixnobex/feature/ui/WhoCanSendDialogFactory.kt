/*
 * Builds a WhoCanSendDialog for callers that know it only as a ChatDialogView, packing the current
 * setting and the referring page into its arguments.
 */
package com.ixnobex.feature.ui

import android.os.Bundle
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.ui.chatlist.ChatDialogView

class WhoCanSendDialogFactory :
    ChatDialogView.ChatDialogFactory {
    override fun create(
        allowType: Int,
        prePageReferer: String
    ): ChatDialogView {
        val bundle = Bundle()
        PageTrackFragment.setPrePageReferer(
            bundle,
            prePageReferer
        )
        // This key must match the one WhoCanSendDialog reads in onCreate.
        bundle.putInt(
            "msg_allow",
            allowType
        )
        val chatsFragment: WhoCanSendDialog = WhoCanSendDialog()
        chatsFragment.arguments = bundle
        return chatsFragment
    }
}
