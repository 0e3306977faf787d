/*
 * Holds shared constants for the request handler: the frame types it listens for and reusable
 * empty lists.
 */
package com.ixnobex.feature.privatemessage.core.request

import com.ixnobex.feature.privatemessage.core.protocol.SyncCommand
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.StatusEntity

internal object RequestDefaults {
    /**
     * Only Notify frames are handed to the receive handler.
     */
    val supportedTypes: ShortArray = shortArrayOf(SyncCommand.Notify.protoId)
    val emptyMessages = emptyList<BaseMessageEntity>()
    val emptyStatuses = emptyList<StatusEntity>()
}
