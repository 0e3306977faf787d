/*
 * Locates the APK signing block from the ZIP end-of-central-directory record. It reads the central
 * directory offset, checks the 24-byte footer just before it, then reads the block and checks that
 * its leading and trailing size fields match. findIdValues then walks the length-prefixed pairs
 * between the leading size and the footer. Every read is little-endian and uses absolute offsets.
 */
package com.meituan.android.walle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK signing block (the block placed just before the ZIP central directory) and splits
 * it into its id-value pairs.
 */
final class ApkUtil {

    /**
     * The size of the ZIP end-of-central-directory record when it has no comment.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private ApkUtil() {
    }

    /**
     * Returns the whole signing block (its leading size field through its magic) and its offset in
     * the file.
     */
    static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel apk) throws IOException, SignatureNotFoundException {
        long cdOffset = centralDirectoryOffset(apk);
        // A block needs at least its 8-byte leading size and its 24-byte footer.
        if (cdOffset < 32) {
            throw new SignatureNotFoundException("too small for a signing block");
        }
        // The footer holds the 8-byte block size followed by the 16-byte magic.
        ByteBuffer footer = read(apk, cdOffset - 24, 24);
        long footerSize = footer.getLong(0);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new SignatureNotFoundException("no signing block before the central directory");
        }
        // The size field does not count the leading size field itself. For example, 4096 gives
        // 4104 bytes, read from cdOffset minus 4104.
        long total = footerSize + 8;
        long start = cdOffset - total;
        if (footerSize < 24 || start < 0 || total > Integer.MAX_VALUE) {
            throw new SignatureNotFoundException("bad signing block size " + footerSize);
        }
        ByteBuffer block = read(apk, start, (int) total);
        // The leading and trailing size fields must agree.
        if (block.getLong(0) != footerSize) {
            throw new SignatureNotFoundException("signing block sizes differ");
        }
        return new Pair<>(block, start);
    }

    /**
     * Maps each pair id in the block to a buffer over its value.
     */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws SignatureNotFoundException {
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        // The duplicate keeps the caller's buffer position and limit unchanged.
        ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        pairs.position(8);
        // Pairs span from after the leading size to before the 24-byte footer.
        pairs.limit(block.capacity() - 24);
        while (pairs.remaining() >= 8) {
            long len = pairs.getLong();
            // Each length covers a 4-byte id plus its value, so it must be at least 4 and fit in
            // the remaining bytes.
            if (len < 4 || len > pairs.remaining()) {
                throw new SignatureNotFoundException("bad pair length " + len);
            }
            int next = pairs.position() + (int) len;
            int id = pairs.getInt();
            // The slice shares content with the block. If an id repeats, the later pair replaces
            // the earlier one in the map.
            ByteBuffer value = pairs.slice();
            value.limit((int) len - 4);
            values.put(id, value);
            pairs.position(next);
        }
        return values;
    }

    private static long centralDirectoryOffset(FileChannel apk) throws IOException, SignatureNotFoundException {
        long size = apk.size();
        if (size < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("not a zip file");
        }
        // Covers the record plus the largest comment its 16-bit length field allows, or the whole
        // file if it is smaller.
        int tailLen = (int) Math.min(size, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(apk, size - tailLen, tailLen);
        // Scans backwards from the last position where a record fits. A match counts only if its
        // comment length equals the bytes after it, for example 0 at pos = tailLen - 22.
        for (int pos = tailLen - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) == EOCD_SIGNATURE
                    && (tail.getShort(pos + 20) & 0xffff) == tailLen - EOCD_MIN_SIZE - pos) {
                // The central directory offset is an unsigned 32-bit field 16 bytes into the
                // record.
                return tail.getInt(pos + 16) & 0xffffffffL;
            }
        }
        throw new SignatureNotFoundException("no end of central directory");
    }

    /**
     * Moves the channel's position and loops until the buffer is full, since one read may return
     * fewer bytes. The flip then lets callers read from index 0.
     */
    private static ByteBuffer read(FileChannel apk, long offset, int len) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        apk.position(offset);
        while (buf.hasRemaining()) {
            if (apk.read(buf) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        buf.flip();
        return buf;
    }
}
