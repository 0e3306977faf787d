/*
 * Receives server push notifications over the WebSocket client and pulls pending private messages
 * from the server in pages, starting from the sequence id kept in SeqIdCache. A Ready connection
 * state starts a forced sync. A Notify frame is answered with NotifyFin, and if the ack parses, a
 * non-forced sync starts. Each sync page is split by channel and handed to every registered
 * PrivateMessageCallback, and an empty page ends the loop with SyncDataFin. register() must be
 * called before any of this runs, and the syncing flag keeps sync loops from overlapping.
 */
package com.ixnobex.feature.privatemessage.core.request

import com.google.protobuf.InvalidProtocolBufferException
import com.ixnobex.feature.privatemessage.core.block.SeqIdCache
import com.ixnobex.feature.privatemessage.core.protocol.ResultCode
import com.ixnobex.feature.privatemessage.core.protocol.SyncCommand
import com.ixnobex.feature.privatemessage.core.request.convert2.RecvConvertFactory
import com.ixnobex.feature.privatemessage.core.request.convert.EnumMapper
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.MessageChannel
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.StatusEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg
import com.ixnobex.feature.websocket.connect.WebSocketClient
import com.ixnobex.feature.websocket.log.nextSequence
import com.ixnobex.feature.websocket.model.ConnectionState
import com.ixnobex.feature.websocket.model.RequestParam
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class PacketRecvHandler(private val manager: WebSocketClient) : WebSocketClient.MessageListener,
    WebSocketClient.StatusListener {

    private val listeners = mutableListOf<PrivateMessageCallback>()
    /**
     * Set while a sync loop runs; a trigger that arrives meanwhile is dropped, not queued.
     */
    private val syncing = AtomicBoolean(false)

    fun register() {
        manager.addStatusListener(this)
        manager.addMessageListener(this)
    }

    fun addListener(listener: PrivateMessageCallback) {
        listeners.add(listener)
    }

    override fun onStatusChange(status: ConnectionState) {
        if (status == ConnectionState.Ready) {
            MsgLogger.debug("connect ready, auto sync message")
            // Sync suspends on network requests, so it runs in the client's coroutine scope
            // instead of the status callback.
            manager.runScope.launch {
                trySyncServerMessage(true)
            }
        }
    }

    /**
     * Only Notify frames reach onMessage; other frame types are not requested from the client.
     */
    override val frameTypes: ShortArray
        get() = RequestDefaults.supportedTypes

    override fun onMessage(frameType: Short, reqId: Int, data: ByteArray) {
        if (frameType == SyncCommand.Notify.protoId) {
            handleNotify(reqId, data)
        }
    }

    /**
     * A payload that fails to parse is logged and dropped, so no NotifyFin is sent for it; the
     * parsed notify's fields are not read.
     */
    private fun handleNotify(reqId: Int, data: ByteArray) {
        val notify = try {
            ImMsg.Notify.parser().parseFrom(data)
        } catch (e: InvalidProtocolBufferException) {
            MsgLogger.error("notify parse error, $e")
            null
        } ?: return
        // 收到服务器的通知
        MsgLogger.debug("notify new message")
        manager.runScope.launch {
            val result = notifyResponse(reqId)
            if (result) {
                trySyncServerMessage(force = false)
            }
        }
    }

    /**
     * Replies with an empty NotifyFin under the notify's own reqId; returns true only when the
     * response code is success and the ack body parses.
     */
    private suspend fun notifyResponse(reqId: Int): Boolean {
        val data = ImMsg.NotifyFin.newBuilder().build().toByteArray()
        // 回复服务器
        val request = RequestParam(
            reqId = reqId,
            reqProto = SyncCommand.NotifyFin.protoId,
            respProto = SyncCommand.NotifyFinAck.protoId,
            data = data
        )
        val response = manager.sendRequestWithRetry(request, 1)
        val ack = if (response.respCode == ResultCode.Success.code) {
            try {
                ImMsg.NotifyFinAck.parser().parseFrom(response.respData)
            } catch (e: InvalidProtocolBufferException) {
                MsgLogger.error("notify ack parse error, $e")
                null
            }
        } else {
            null
        }
        return ack != null
    }


    private suspend fun trySyncServerMessage(force: Boolean) {
        // If another sync already holds the flag, this call returns at once and does not sync.
        if (!syncing.compareAndSet(false, true)) return
        try {
            syncServerMessage(SeqIdCache.getLastSeqId(), force)
        } finally {
            // Runs even if the sync throws or is cancelled: listeners get setLoading with the
            // force value, then the flag is cleared so the next trigger can start a sync.
            notifySyncState(force)
            syncing.getAndSet(false)
        }
    }

    /**
     * Recurses once per page. For example, with cached seqId 100, a reply holding 20 entries and
     * seqId 120 is dispatched, 120 is stored, and the next request asks from 120; a reply with no
     * entries sends SyncDataFin. A failed request or unparsable reply stops the loop without
     * SyncDataFin, leaving the cache at the last stored page so the next sync resumes there.
     */
    private suspend fun syncServerMessage(seqId: Long, force: Boolean) {
        MsgLogger.debug("syncServerMessage seqId: $seqId")
        val data = ImMsg.Sync.newBuilder().setSeqId(seqId).build().toByteArray()
        val reqId = nextSequence()
        val request = RequestParam(
            reqId = reqId,
            reqProto = SyncCommand.Sync.protoId,
            respProto = SyncCommand.SyncData.protoId,
            data = data
        )
        val response = manager.sendRequestWithRetry(request, 1)

        val result = if (response.respCode == ResultCode.Success.code) {
            try {
                ImMsg.SyncData.parser().parseFrom(response.respData)
            } catch (e: InvalidProtocolBufferException) {
                MsgLogger.error("sync data parse error, $e")
                null
            }
        } else {
            MsgLogger.error("sync data request fail, code: ${MsgLogger.describeResult(response.respCode)}")
            null
        }
        result?.run {
            if (dataCount > 0) {
                dispatchMessages(result.seqId, dataList, force)
                // Stored only after dispatch, so a page whose dispatch throws is requested again
                // on the next sync.
                SeqIdCache.setLastSeqId(result.seqId)
                syncServerMessage(result.seqId, force)
            } else {
                syncFinish()
            }
        }
    }

    /**
     * Groups one page's entries into up to three lists that are created only when needed; entries
     * whose conversion returns null are dropped, and unmatched channels are only logged.
     */
    private fun dispatchMessages(seqId: Long, list: List<ImMsg.SyncData.DataEntry>, force: Boolean) {
        var notices: ArrayList<NoticeEntity>? = null
        var messages: ArrayList<BaseMessageEntity>? = null
        var commands: ArrayList<StatusEntity>? = null
        list.forEach { data ->
            val channel = EnumMapper.toChannel(data)
            when (channel) {
                MessageChannel.Command -> {
                    RecvConvertFactory.instance.convert<StatusEntity>(
                        data,
                        channel
                    )?.let {
                        if (commands == null) {
                            commands = ArrayList()
                        }
                        commands!!.add(it)
                    }
                }
                MessageChannel.System -> {
                    RecvConvertFactory.instance.convert<NoticeEntity>(
                        data,
                        channel
                    )?.let {
                        if (notices == null) {
                            notices = ArrayList()
                        }
                        notices!!.add(it)
                    }
                }
                MessageChannel.InstantMessage -> {
                    RecvConvertFactory.instance.convert<BaseMessageEntity>(
                        data,
                        channel
                    )?.let {
                        if (messages == null) {
                            messages = ArrayList()
                        }
                        messages!!.add(it)
                    }
                }
                else -> {
                    MsgLogger.info(
                        "msg type not match, channel: ${data.channel}, type ${data.messageTypeCase}"
                    )
                }
            }
        }
        // Notices go out in their own call, before messages and commands.
        notices?.let { list ->
            listeners.forEach { it.saveNotices(list, force) }
        }
        // One call carries both messages and commands when either exists; the missing one is
        // replaced by a shared empty list.
        if (messages != null || commands != null) {
            listeners.forEach {
                it.saveMessages(
                    messages ?: RequestDefaults.emptyMessages,
                    commands ?: RequestDefaults.emptyStatuses,
                    force
                )
            }
        }
        // Sent for every page, even when all of its entries were dropped.
        listeners.forEach { it.setBlockStatus(seqId, force) }
    }

    private suspend fun syncFinish() {
        val data = ImMsg.SyncDataFin.newBuilder().build().toByteArray()
        val reqId = nextSequence()
        val request = RequestParam(
            reqId = reqId,
            reqProto = SyncCommand.SyncDataFin.protoId,
            respProto = SyncCommand.SyncDataFinAck.protoId,
            data = data
        )
        val response = manager.sendRequestWithRetry(request, 1)
        // A failed ack parse is only logged, and the sync is still logged as finished.
        if (response.respCode == ResultCode.Success.code) {
            try {
                ImMsg.SyncDataFinAck.parser().parseFrom(response.respData)
            } catch (e: InvalidProtocolBufferException) {
                MsgLogger.error("sync finish ack parse error, $e")
            }
            MsgLogger.debug("sync all finish")
        } else {
            MsgLogger.error("sync finish fail")
        }
    }

    private fun notifySyncState(loading: Boolean) {
        listeners.forEach { it.setLoading(loading) }
    }
}
