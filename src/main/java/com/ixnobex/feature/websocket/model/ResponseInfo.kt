/*
 * Holds a response's code, message, private proto id and optional payload. Equality and the hash
 * compare the payload by content, and toString prints names for known codes and proto ids.
 */
package com.ixnobex.feature.websocket.model

/**
 * 返回数据
 */
class ResponseInfo(
    val respCode : Int,
    val respMsg  : String,
    private val protoId  : Short,
    val respData : ByteArray?
) {
    override fun equals(other : Any?) : Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ResponseInfo

        if (respCode != other.respCode) return false
        if (respMsg != other.respMsg) return false
        if (protoId != other.protoId) return false
        // Two null payloads count as equal, but one null payload and one non-null payload do not.
        if (respData != null) {
            if (other.respData == null) return false
            if (!respData.contentEquals(other.respData)) return false
        } else if (other.respData != null) return false

        return true
    }

    override fun hashCode() : Int {
        var result = respCode
        result = 31 * result + respMsg.hashCode()
        result = 31 * result + protoId
        result = 31 * result + (respData?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val codeName  = ResultCode.nameOf(respCode)
        val protoName = ProtoType.nameOf(protoId)
        // For example, code 800 with proto 2 prints respCode=TimeOut(800) and protoId=ConfigResp,
        // and dataLen prints null when there is no payload.
        return "ResponseInfo(respCode=$codeName($respCode), respMsg=$respMsg, protoId=$protoName, dataLen=${respData?.size})"
    }
}
