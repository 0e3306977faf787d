/*
 * Sends private messages over a WebSocket client by encoding a user message or a list of statuses
 * into a payload, wrapping it in a RequestParam with a fresh sequence number, and sending it with
 * a retry argument of 1. Image messages first upload their file through an UploadRequest. The
 * upload suspends until an UploadCallback resumes it with a string or null, and the result becomes
 * the entity's imageUrl before encoding. A ClientException thrown while building the payload
 * becomes a SendResult carrying its code, and no request is sent. A successful parsed response
 * triggers a SyncDataFinAck that reuses the sequence number.
 */
package com.ixnobex.feature.privatemessage.core.request

import android.graphics.BitmapFactory
import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.PrivateMessageCallbacks.MessageAckListener
import com.ixnobex.feature.privatemessage.core.PrivateMessageCallbacks.SendResult
import com.ixnobex.feature.privatemessage.core.protocol.ResultCode as MessageSendCodes
import com.ixnobex.feature.privatemessage.core.protocol.SyncCommand as ProtoCommand
import com.ixnobex.feature.privatemessage.core.request.convert2.SendConvertFactory
import com.ixnobex.feature.privatemessage.core.request.message.encoder.SendResultParser
import com.ixnobex.feature.privatemessage.core.request.upload.UploadEntity
import com.ixnobex.feature.privatemessage.core.request.upload.UploadRequest
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.MessageType
import com.ixnobex.feature.privatemessage.data.StatusEntity
import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg
import com.ixnobex.feature.websocket.connect.WebSocketClient
import com.ixnobex.feature.websocket.exception.ClientException
import com.ixnobex.feature.websocket.model.RequestParam
import com.ixnobex.feature.websocket.model.ResponseInfo
import com.ixnobex.feature.websocket.model.ResultCode
import com.ixnobex.feature.websocket.log.nextSequence
import com.ixnobex.library.base.util.FileDeleteUtils
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * <pre>
 *      desc   : 发送消息
 * </pre>
 */
class PacketSendHandler(private val manager: WebSocketClient) {

    /**
     * Shared with UploadCallback, which cancels uploads through handler.uploader; upload ids equal
     * message ids.
     */
    private val uploader = UploadRequest()

    suspend fun sendUserMessage(
        entity: BaseMessageEntity,
        ackListener: MessageAckListener
    ): SendResult {
        var data: ByteArray? = null
        // The Fail code is assigned on the success path but is only read when data stays null,
        // which happens only after a ClientException, so a returned failure carries the
        // exception's code.
        val code: Int = try {
            data = getMessageData(entity, ackListener)
            MessageSendCodes.Fail.code
        } catch (e: ClientException) {
            e.code
        }

        if (data == null) {
            return SendResult(entity.msgId, entity.chatId, code)
        }
        val sequence: Int = nextSequence()
        // The request expects a SyncDataFin reply, and sentAt carries the message id.
        val sendRequest = RequestParam(sequence, ProtoCommand.SyncData.protoId, ProtoCommand.SyncDataFin.protoId, data).apply {
            sentAt = entity.msgId
        }
        val response = manager.sendRequestWithRetry(sendRequest, 1)
        return handleSendResult(entity.msgId, sequence, entity.chatId, response)
    }

    private suspend fun getMessageData(
        entity: BaseMessageEntity,
        ackListener: MessageAckListener
    ): ByteArray {
        // Unknown throws DataTypeError, which sendUserMessage turns into a SendResult instead of
        // letting it escape.
        return when (entity.type) {
            MessageType.Unknown -> {
                throw ClientException(MessageSendCodes.DataTypeError.code, "unsupported type")
            }
            MessageType.Text -> {
                SendConvertFactory.instance.encode(entity as TextMessageEntity)
            }
            MessageType.Image -> {
                uploadAndEncodeImageMessage(entity as ImageMessageEntity, ackListener)
            }
        }
    }

    private suspend fun uploadAndEncodeImageMessage(
        entity: ImageMessageEntity,
        ackListener: MessageAckListener
    ): ByteArray {
        val url: String? = uploadImage(entity, ackListener)
        if (url.isNullOrEmpty()) {
            // Null maps to FileUploadFail and an empty string maps to FileUploadCancel; for
            // example, callback status 4 resumes with "" and yields FileUploadCancel.
            val code = if (url == null) MessageSendCodes.FileUploadFail.code else MessageSendCodes.FileUploadCancel.code
            throw ClientException(code, "upload image fail")
        }
        // This mutates the caller's entity, so the URL is part of the encoded payload and stays on
        // the entity afterwards.
        entity.imageUrl = url
        return SendConvertFactory.instance.encode(entity)
    }

    private suspend fun uploadImage(
        entity: ImageMessageEntity,
        ackListener: MessageAckListener
    ): String? {
        val upload = buildUploadRequest(entity)
        // This must follow buildUploadRequest, because the decoded dimensions are only available
        // on the UploadEntity it returns.
        applyImageSize(entity, upload)
        // The coroutine stays suspended until UploadCallback calls resumeWithResult; onProgress
        // alone never resumes it.
        return suspendCoroutine { cont ->
            val callback = UploadCallback(upload, cont, this, entity, ackListener)
            // The listener is keyed by upload.id and registered before the upload starts.
            uploader.setListener(upload.id, callback)
            uploader.upload(upload)
        }
    }

    fun removeUpload(id: Long) {
        // The upload id is the message id, so callers pass a msgId here.
        uploader.cancelUpload(id)
    }

    private fun buildUploadRequest(entity: ImageMessageEntity): UploadEntity {
        val path = entity.path
        val file = File(path)

        var length: Long
        try {
            // Any exception from reading the size becomes FileAccessFail.
            length = file.length()
        } catch (e: Exception) {
            throw ClientException(MessageSendCodes.FileAccessFail.code, "get file size fail ${e.message}", e)
        }

        var width: Int
        var height: Int
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile reads only the dimensions into options and
        // allocates no pixels.
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeFile(path, options)
        } catch (e: Exception) {
            throw ClientException(MessageSendCodes.FileDecodeFail.code, "decode image fail ${e.message}", e)
        }
        width = options.outWidth
        height = options.outHeight

        return UploadEntity().apply {
            // The current time in seconds is stored in type.
            type = (System.currentTimeMillis() / 1000).toInt()
            filePath = path
            if (FileDeleteUtils.isRemote(path)) {
                remoteName = path
            }
            totalSize = length
            // Width goes into size and height into offset, and applyImageSize reads them back from
            // there.
            size = width
            offset = height
            id = entity.msgId
        }
    }

    private fun applyImageSize(entity: ImageMessageEntity, upload: UploadEntity) {
        // This only fills dimensions the entity lacks; for example, width 0 with a decoded width
        // of 1080 becomes 1080, while an existing 720 is kept.
        if (entity.width <= 0) {
            entity.width = upload.size
        }
        if (entity.height <= 0) {
            entity.height = upload.offset
        }
    }

    private fun handleSendResult(
        msgId: Long,
        seq: Int,
        chatId: String,
        resp: ResponseInfo
    ): SendResult {
        val result = SendResultParser.parseSendResult(msgId, chatId, resp)

        // An ack is sent for Success or for any code from ServerSuccess up to, but not including,
        // ServerErrorMax.
        if (result.code == ResultCode.Success.code
            || (result.code >= ResultCode.ServerSuccess.code && result.code < ResultCode.ServerErrorMax.code)
        ) {
            sendAck(seq)
        }

        return result
    }

    private fun sendAck(seq: Int) {
        // The ack is launched on manager.runScope, so handleSendResult returns without waiting,
        // and ack failures never reach the SendResult.
        manager.runScope.launch {
            val syncDataFinConfirm = ImMsg.SyncDataFinAck.newBuilder().build()
            // The ack reuses the original sequence and expects no reply, because it passes Invalid
            // as the reply id.
            val request = RequestParam(
                seq,
                ProtoCommand.SyncDataFinAck.protoId,
                ProtoCommand.Invalid.protoId,
                syncDataFinConfirm.toByteArray()
            )
            manager.sendRequestWithRetry(request, 1)
        }
    }

    suspend fun sendStatusMessage(
        chatId: String,
        statuses: List<StatusEntity>
    ): SendResult {

        var data: ByteArray? = null
        val code: Int = try {
            data = SendConvertFactory.instance.encodeList(statuses)
            MessageSendCodes.Fail.code
        } catch (e: ClientException) {
            e.code
        }

        // A new message id is generated even when encoding fails, so a failed result still carries
        // a fresh id.
        val msgId = MessageIds.nextMsgId()
        data?.let {
            val sequence: Int = nextSequence()
            val sendRequest = RequestParam(sequence, ProtoCommand.SyncData.protoId, ProtoCommand.SyncDataFin.protoId, it).apply {
                sentAt = msgId
            }
            val response = manager.sendRequestWithRetry(sendRequest, 1)
            return handleSendResult(msgId, sequence, chatId, response)
        }
        return SendResult(msgId, chatId, code)
    }

    fun release() {

    }


    /**
     * Bridges UploadRequest events to the suspended uploadImage continuation and forwards progress
     * to the ack listener.
     */
    class UploadCallback(
        private val upload: UploadEntity,
        private val cont: Continuation<String?>,
        private val handler: PacketSendHandler,
        private val entity: ImageMessageEntity,
        private val ackListener: MessageAckListener
    ) : UploadRequest.UploadListener {

        override fun onProgress(progress: Int) {
            // Progress is reported as a value out of 100.
            ackListener.onSendAcked(entity.msgId, progress.toLong(), 100L)
        }

        override fun onStatusChanged(status: Int) {
            // 3: upload failed (resumes with null), 4: upload canceled (resumes with "")
            when (status) {
                3 -> {
                    handler.uploader.cancelUpload(upload.id)
                    resumeWithResult(null)
                }
                4 -> {
                    handler.uploader.cancelUpload(upload.id)
                    resumeWithResult("")
                }
            }
        }

        override fun onFailure(path: String) {
            handler.uploader.cancelUpload(upload.id)
            // The path passed here becomes uploadImage's return value, and a non-empty path is
            // stored as imageUrl.
            resumeWithResult(path)
        }

        private fun resumeWithResult(result: String?) {
            // Resuming a continuation that has already been resumed throws IllegalStateException,
            // so a later event after the first resume is logged instead of crashing.
            try {
                cont.resume(result)
            } catch (e: IllegalStateException) {
                MsgLogger.error("upload file resume exception $e")
            }
        }
    }
}
