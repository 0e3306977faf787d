/*
 * Carries one request's id, request and response proto ids and payload bytes, plus a mutable
 * sentAt and retryCount. equals and hashCode use only the four constructor values and compare data
 * by content, so updating sentAt or retryCount leaves equality and the hash unchanged.
 */
package com.ixnobex.feature.websocket.model

/**
 * 请求参数
 */
class RequestParam(
    val reqId    : Int,
    val reqProto : Short,
    val respProto: Short,
    val data     : ByteArray
) {
    var sentAt     = 0L
    var retryCount = 0

    override fun equals(other : Any?) : Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RequestParam

        if (reqProto  != other.reqProto ) return false
        if (respProto != other.respProto) return false
        if (!data.contentEquals(other.data)) return false
        if (reqId != other.reqId) return false

        return true
    }

    override fun hashCode() : Int {
        var result = reqProto.hashCode()
        result = 31 * result + respProto.hashCode()
        result = 31 * result + data.contentHashCode()
        result = 31 * result + reqId
        return result
    }

    override fun toString(): String {
        return "RequestParam(reqId=$reqId, reqProto=${reqProto}, respProto=${respProto}, dataLen=${data.size})"
    }
}
