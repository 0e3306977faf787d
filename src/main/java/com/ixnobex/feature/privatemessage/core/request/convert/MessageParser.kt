/*
 * Contract for converting one synced DataEntry into an entity, where null means rejected.
 */
package com.ixnobex.feature.privatemessage.core.request.convert

import com.ixnobex.feature.privatemessage.proto.ImMsg.SyncData.DataEntry

interface MessageParser<T> {

    fun parse(data: DataEntry): T?

}
