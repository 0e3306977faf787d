/*
 * Gunzips byte arrays held in memory and returns either the raw bytes or text in a given charset.
 * Both methods copy the inflated stream in 256-byte chunks into a ByteArrayOutputStream and pass
 * every stream to FileDeleteUtils.close in a finally block. Null or empty input gives null, and
 * read failures also give null instead of an exception.
 */
package com.ixnobex.library.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
    /**
     * Input that is not gzip makes the GZIPInputStream constructor throw, and an unknown charset
     * name makes toString throw UnsupportedEncodingException; both are IOExceptions, so they are
     * caught here and returned as null.
     */
    public static String decompressToString(byte[] value, String charset) {
        if (value == null || value.length == 0) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(value);
        GZIPInputStream gzipInputStream = null;
        try {
            gzipInputStream = new GZIPInputStream(byteArrayInputStream);
            byte[] bytes = new byte[256];
            int lenght;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((lenght = gzipInputStream.read(bytes)) >= 0) {
                byteArrayOutputStream.write(bytes, 0, lenght);
            }
            gzipInputStream.close();
            return byteArrayOutputStream.toString(charset);
        } catch (IOException e) {
            return null;
        } finally {
            FileDeleteUtils.close(gzipInputStream);
            FileDeleteUtils.close(byteArrayInputStream);
            FileDeleteUtils.close(byteArrayOutputStream);
        }
    }

    public static byte[] decompress(byte[] value) {
        if (value == null || value.length == 0) {
            return null;
        }
        ByteArrayOutputStream outputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream gzipInputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            byteArrayInputStream = new ByteArrayInputStream(value);
            // Gzip data starts with the bytes 0x1f 0x8b; joined little-endian as 0x1f | 0x8b << 8
            // they equal GZIP_MAGIC (0x8b1f). A one-byte input throws on value[1], and the catch
            // turns that into null.
            int head = ((value[0] & 0xFF) | ((value[1] & 0xFF) << 8));

            // 如果头不是GZIP的头，直接返回原数据
            if (head != GZIPInputStream.GZIP_MAGIC) {
                // The caller gets back the same array reference it passed in.
                return value;
            }

            gzipInputStream = new GZIPInputStream(byteArrayInputStream);
            byte[] bytes = new byte[256];
            int lenght;
            while ((lenght = gzipInputStream.read(bytes)) >= 0) {
                outputStream.write(bytes, 0, lenght);
            }
            // This is evaluated before the finally block closes the output stream, so the bytes
            // are already captured.
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileDeleteUtils.close(outputStream);
            FileDeleteUtils.close(gzipInputStream);
            FileDeleteUtils.close(byteArrayInputStream);
        }
        return null;
    }
}
