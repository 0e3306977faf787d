/*
 * Lists the sync protocol commands, each with its Short protocol id.
 */
package com.ixnobex.feature.privatemessage.core.protocol

enum class SyncCommand(val protoId: Short) {
    Invalid(0),
    Sync(4),
    SyncData(5),
    SyncDataFin(6),
    SyncDataFinAck(7),
    Notify(8),
    NotifyFin(9),
    NotifyFinAck(10)
    ;

    companion object {

    }
}
