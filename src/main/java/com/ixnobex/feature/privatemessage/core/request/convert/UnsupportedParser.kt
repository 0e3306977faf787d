/*
 * Rejects every entry: it logs an error and always returns null, whatever the input holds.
 */
package com.ixnobex.feature.privatemessage.core.request.convert

import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.proto.ImMsg.SyncData.DataEntry

class UnsupportedParser : MessageParser<Any?> {
    override fun parse(data: DataEntry): Any? {
        MsgLogger.error("message type error")
        return null
    }
}
