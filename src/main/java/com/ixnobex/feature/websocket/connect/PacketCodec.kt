/*
 * Builds and parses the binary frames sent over the websocket. Each frame starts with a 16-byte
 * header: a gzip flag at byte 0, a zero byte, a 2-byte proto id, a 4-byte request id and 8
 * reserved zero bytes. The payload follows the header. encodeRequest writes this layout and gzips
 * large payloads. decodeHeader reads the proto and request ids back, and decodeResponse strips the
 * header and inflates the payload when the flag is 1. Compression failures surface as a
 * ClientException carrying a ResultCode.
 */
package com.ixnobex.feature.websocket.connect

import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.websocket.exception.ClientException
import com.ixnobex.feature.websocket.log.WsLogger
import com.ixnobex.feature.websocket.log.toIntValue
import com.ixnobex.feature.websocket.log.toShortValue
import com.ixnobex.feature.websocket.log.intToBytes
import com.ixnobex.feature.websocket.log.shortToBytes
import com.ixnobex.feature.websocket.model.ProtoType
import com.ixnobex.feature.websocket.model.RequestParam
import com.ixnobex.feature.websocket.model.ResultCode
import okio.ByteString
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class PacketCodec {

    fun encodeRequest(param: RequestParam): ByteString {
        // Payloads of 129 bytes or more are compressed, while a 128-byte payload is sent as is
        // with flag 0.
        val enableGzip = if (param.data.size > 128) { 1 } else { 0 }

        val output = ByteArrayOutputStream()
        output.write(enableGzip)    //byte
        output.write(0)  //byte
        output.write(shortToBytes(param.reqProto))
        output.write(intToBytes(param.reqId))

        // reserved
        for (i in 0 until 8) {
            output.write(0)
        }

        if (enableGzip != 0) {
            try {
                writeGzip(output, param.data)
            } catch (e: IOException) {
                throw ClientException(ResultCode.CompressFail.code, "encodeRequest error, $e", e)
            }

        } else {
            output.write(param.data)
        }

        val result = output.toByteArray()
        return ByteString.of(result, 0, result.size)
    }

    private fun writeGzip(output: ByteArrayOutputStream, data: ByteArray) {
        val gzip = GZIPOutputStream(output)
        try {
            gzip.write(data)

        } finally {
            try {
                // Closing finishes the deflate data and writes the gzip trailer, so it must happen
                // before output.toByteArray() in encodeRequest. Closing a ByteArrayOutputStream
                // has no effect, so output stays usable.
                gzip.close()

            } catch (ignore: IOException) {}
        }
    }

    @SuppressWarnings("magicnumber")
    fun decodeHeader(bytes: ByteString): Pair<Short, Int>? {
        // A frame shorter than the 16-byte header is reported and rejected, so callers get null
        // instead of reading past its end.
        if (bytes.size() < 16) {
            WsLogger.info("proto data too short")
            reportPacketError(ResultCode.Fail.toString(), "data too short", ProtoType.Invalid.toString(), ProtoType.Invalid.toString())
            return null
        }

        val protoId = bytes.substring(2, 4).toByteArray().toShortValue()
        val reqId = bytes.substring(4, 8).toByteArray().toIntValue()

        return Pair(protoId, reqId)
    }

    @SuppressWarnings("magicnumber")
    fun decodeResponse(bytes: ByteString): ByteArray {
        val gzipFlag = bytes.getByte(0)
        // RequestProcessor only calls this after decodeHeader has accepted at least 16 bytes. A
        // frame of exactly 16 bytes yields an empty payload, which is returned without inflating
        // even when the flag is set.
        val data = bytes.substring(16).toByteArray()

        if (gzipFlag.toInt() == 1 && data.isNotEmpty()) {
            try {
                return gunzip(data)

            } catch (e: IOException) {
                throw ClientException(ResultCode.DecompressFail.code, "decodeResponse error, $e", e)
            }

        } else {
            return data
        }
    }

    private fun gunzip(data: ByteArray): ByteArray {
        val output = ByteArrayOutputStream()
        val input = ByteArrayInputStream(data)

        val gunzip = GZIPInputStream(input)
        try {
            // Inflates in 256-byte chunks until read returns -1.
            val buffer = ByteArray(256)
            var len = gunzip.read(buffer)
            while (len >= 0) {
                output.write(buffer, 0, len)
                len = gunzip.read(buffer)
            }
        } finally {
            try {
                gunzip.close()
            } catch (ignore: IOException) {}
        }

        return output.toByteArray()
    }

    private fun reportPacketError(reason: String, ext0: String, itemSrc: String, itemId: String) {
        EventLogger.event("ws_packet_error")
                .put("action_type", "receive")
                .put("reason", reason)
                .put("ext0", ext0)
                .put("item_src", itemSrc)
                .put("item_id", itemId)
                .report()
    }

}
