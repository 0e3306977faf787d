/*
 * Maps short protocol ids to enum entries. fromId returns null for an unknown id, and nameOf then
 * falls back to the number, so 2 gives "ConfigResp" and 5 gives "5".
 */
package com.ixnobex.feature.websocket.model

enum class ProtoType(val protoId : Short) {
    Invalid(0x00.toShort()),
    ConfigReq(0x01.toShort()),
    ConfigResp(0x02.toShort()),
    ConfigAck(0x03.toShort()),
    ;

    companion object {
        fun fromId(protoId : Short) : ProtoType? {
            for (type in values()) {
                if (type.protoId == protoId) {
                    return type
                }
            }
            return null
        }

        fun nameOf(protoId : Short) : String {
            return fromId(protoId)?.toString() ?: protoId.toString()
        }
    }
}
