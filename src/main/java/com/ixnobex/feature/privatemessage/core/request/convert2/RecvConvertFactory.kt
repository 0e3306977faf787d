/*
 * Turns received sync entries into parsed message objects by choosing a parser from the entry's
 * message channel and body case. convert picks one of three lookup methods by channel. Each lookup
 * takes the instance lock and returns the parser cached for that body case in that channel's map,
 * or builds one with the matching create method and stores it. Parsers are built once per channel
 * and body case and reused for every later entry, while parse runs after the lock is released.
 */
package com.ixnobex.feature.privatemessage.core.request.convert2

import com.ixnobex.feature.privatemessage.core.request.convert.CommandStatusParser
import com.ixnobex.feature.privatemessage.core.request.convert.CommentNoticeParser
import com.ixnobex.feature.privatemessage.core.request.convert.ImageMessageParser
import com.ixnobex.feature.privatemessage.core.request.convert.MessageParser
import com.ixnobex.feature.privatemessage.core.request.convert.NoticeMessageParser
import com.ixnobex.feature.privatemessage.core.request.convert.TextMessageParser
import com.ixnobex.feature.privatemessage.core.request.convert.UnknownMessageParser
import com.ixnobex.feature.privatemessage.core.request.convert.UnsupportedParser
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.MessageChannel
import com.ixnobex.feature.privatemessage.proto.ImMsg

class RecvConvertFactory private constructor() {

    companion object {
        /**
         * Created on first access under a lock, so every caller shares one factory and its caches.
         */
        val instance: RecvConvertFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RecvConvertFactory() }
    }

    /**
     * Only touched inside the synchronized get methods, since HashMap getOrPut is not safe under
     * concurrent callers. Each channel has its own map, keyed by body case.
     */
    private val converterCache: MutableMap<ImMsg.SyncData.DataEntry.BodyCase, MessageParser<Any>> = HashMap()
    private val commandConverterCache: MutableMap<ImMsg.SyncData.DataEntry.BodyCase, MessageParser<Any>> = HashMap()
    private val systemConverterCache: MutableMap<ImMsg.SyncData.DataEntry.BodyCase, MessageParser<Any>> = HashMap()

    @Suppress("UNCHECKED_CAST")
    fun <T> convert(data: ImMsg.SyncData.DataEntry, channel: MessageChannel): T? = when (channel) {
        MessageChannel.InstantMessage -> getInstantConverter(data).parse(data)
        MessageChannel.Command -> getCommandConverter(data).parse(data)
        MessageChannel.System -> getSystemConverter(data).parse(data)
        MessageChannel.Unknown -> {
            MsgLogger.error("channel error")
            null
        }
    } as T?

    @Synchronized
    private fun getInstantConverter(entry: ImMsg.SyncData.DataEntry)
            : MessageParser<Any> {
        val key = entry.bodyCase
        // getOrPut runs the create call only on a miss: the first TEXTMESSAGE entry builds a
        // TextMessageParser, and later TEXTMESSAGE entries reuse that same instance.
        return converterCache.getOrPut(key) { createInstantConverter(key) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createInstantConverter(bc: ImMsg.SyncData.DataEntry.BodyCase): MessageParser<Any> {
        // Any body case other than text or image, such as a COMMANDMESSAGE arriving on this
        // channel, gets an UnknownMessageParser, cached under that case in this channel's map
        // only.
        return when (bc) {
            ImMsg.SyncData.DataEntry.BodyCase.TEXTMESSAGE -> TextMessageParser() as MessageParser<Any>
            ImMsg.SyncData.DataEntry.BodyCase.IMAGEMESSAGE -> ImageMessageParser() as MessageParser<Any>
            else -> UnknownMessageParser() as MessageParser<Any>
        }
    }

    @Synchronized
    private fun getCommandConverter(entry: ImMsg.SyncData.DataEntry)
            : MessageParser<Any> {
        val key = entry.bodyCase
        return commandConverterCache.getOrPut(key) { createCommandConverter(key) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createCommandConverter(bc: ImMsg.SyncData.DataEntry.BodyCase): MessageParser<Any> {
        // Only COMMANDMESSAGE gets its own parser here; every other body case is cached with an
        // UnsupportedParser.
        return when (bc) {
            ImMsg.SyncData.DataEntry.BodyCase.COMMANDMESSAGE -> CommandStatusParser() as MessageParser<Any>
            else -> {
                return UnsupportedParser() as MessageParser<Any>
            }
        }
    }

    @Synchronized
    private fun getSystemConverter(entry: ImMsg.SyncData.DataEntry)
            : MessageParser<Any> {
        val key = entry.bodyCase
        return systemConverterCache.getOrPut(key) { createSystemConverter(key) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createSystemConverter(bc: ImMsg.SyncData.DataEntry.BodyCase): MessageParser<Any> {
        // NOTICEMESSAGE and COMMENTMESSAGE map to different parsers; any other case falls back to
        // UnsupportedParser.
        return when (bc) {
            ImMsg.SyncData.DataEntry.BodyCase.NOTICEMESSAGE -> NoticeMessageParser() as MessageParser<Any>
            ImMsg.SyncData.DataEntry.BodyCase.COMMENTMESSAGE -> CommentNoticeParser() as MessageParser<Any>
            else -> return UnsupportedParser() as MessageParser<Any>
        }
    }
}
