/*
 * On refresh, asks the PrivateMessageCenter singleton to check its connection; holds no state.
 */
package com.ixnobex.feature.privatemessage

import com.ixnobex.feature.privatemessage.core.PrivateMessageCenter
import com.ixnobex.feature.publish.PublishRefreshable

class PrivateMessageStopHook:PublishRefreshable{
    override fun refresh() {
        PrivateMessageCenter.getInstance().checkConnection()
    }

}
