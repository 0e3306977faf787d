/*
 * Encodes outgoing message entities into bytes by choosing an encoder from the entity's runtime
 * type. Each supported type maps to a body case, and a lock-guarded cache holds one encoder per
 * body case, built on first use. All encoders share the single MessageHeaderFactory owned by this
 * factory.
 */
package com.ixnobex.feature.privatemessage.core.request.convert2

import com.ixnobex.feature.privatemessage.core.request.message.encoder.Encoder
import com.ixnobex.feature.privatemessage.core.request.message.encoder.FallbackEncoder
import com.ixnobex.feature.privatemessage.core.request.message.encoder.ImageEncoder
import com.ixnobex.feature.privatemessage.core.request.message.encoder.MessageHeaderFactory
import com.ixnobex.feature.privatemessage.core.request.message.encoder.StatusEncoder
import com.ixnobex.feature.privatemessage.core.request.message.encoder.TextEncoder
import com.ixnobex.feature.privatemessage.data.StatusEntity
import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg

class SendConvertFactory private constructor() {

    companion object {
        val instance: SendConvertFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SendConvertFactory() }
    }

    private val converterCache: MutableMap<ImMsg.SyncData.DataEntry.BodyCase, Encoder<Any>> = HashMap()
    /**
     * Passed to every encoder this factory builds, so they all use one header factory instance.
     */
    private val converterContext = MessageHeaderFactory()

    /**
     * Null, or any type other than the three entity classes, returns FallbackEncoder.EMPTY_BYTES
     * without creating an encoder.
     */
    fun <T> encode(o: T?): ByteArray {
        return when (o) {
            is TextMessageEntity -> getOrCreateConverter(ImMsg.SyncData.DataEntry.BodyCase.TEXTMESSAGE).encode(o)
            is ImageMessageEntity -> getOrCreateConverter(ImMsg.SyncData.DataEntry.BodyCase.IMAGEMESSAGE).encode(o)
            is StatusEntity -> getOrCreateConverter(ImMsg.SyncData.DataEntry.BodyCase.COMMANDMESSAGE).encode(o)
            else -> FallbackEncoder.EMPTY_BYTES
        }
    }

    /**
     * The encoder is chosen from the first element alone and receives the whole list. first()
     * throws NoSuchElementException on an empty list, and later elements are not type-checked
     * here.
     */
    fun encodeList(data: List<Any>): ByteArray {
        return when (data.first()) {
            is TextMessageEntity -> getOrCreateConverter(ImMsg.SyncData.DataEntry.BodyCase.TEXTMESSAGE).encode(data)
            is ImageMessageEntity -> getOrCreateConverter(ImMsg.SyncData.DataEntry.BodyCase.IMAGEMESSAGE).encode(data)
            is StatusEntity -> getOrCreateConverter(ImMsg.SyncData.DataEntry.BodyCase.COMMANDMESSAGE).encode(data)
            else -> FallbackEncoder.EMPTY_BYTES
        }
    }

    @Synchronized
    private fun getOrCreateConverter(bc: ImMsg.SyncData.DataEntry.BodyCase)
            : Encoder<Any> {
        // The lock covers only lookup and creation. encode runs after it is released, so one
        // cached encoder may serve several threads at once.
        return converterCache.getOrPut(bc) { createConverter(bc) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createConverter(bc: ImMsg.SyncData.DataEntry.BodyCase): Encoder<Any> {
        return when (bc) {
            ImMsg.SyncData.DataEntry.BodyCase.TEXTMESSAGE -> TextEncoder(this.converterContext) as Encoder<Any>
            ImMsg.SyncData.DataEntry.BodyCase.IMAGEMESSAGE -> ImageEncoder(this.converterContext) as Encoder<Any>
            ImMsg.SyncData.DataEntry.BodyCase.COMMANDMESSAGE -> StatusEncoder(this.converterContext) as Encoder<Any>
            else -> FallbackEncoder() as Encoder<Any>
        }
    }
}
