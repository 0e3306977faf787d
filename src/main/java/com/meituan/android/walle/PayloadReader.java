package com.meituan.android.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class PayloadReader {
    /**
     * Returns the payload string attached to the signature block with the given id
     * in the provided file.  Returns null if no block could be found for the id.
     */
    public static String getString(File apkFile, int id) {
        // A null here covers an unreadable file, a file with no signing block, and a missing id
        // alike.
        byte[] data = get(apkFile, id);
        if (data == null) {
            return null;
        }

        String payload = null;
        try {
            // Every Java platform supports UTF-8, so the catch below is not expected to leave the
            // payload null.
            payload = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Returns the payload bytes attached to the signature block with the given id
     * in the provided file.  Returns null if no block could be found for the id.
     */
    public static byte[] get(File apkFile, int id) {
        Map<Integer, ByteBuffer> blocks = getAll(apkFile);
        if (blocks == null) {
            return null;
        }
        ByteBuffer block = blocks.get(id);
        if (block == null) {
            return null;
        }

        return getBytes(block);
    }

    /**
     * Copies only the bytes between position and limit, shifted by arrayOffset for sliced buffers.
     * For example, arrayOffset 8, position 4 and limit 10 copy array[12..18), six bytes. The
     * buffer must expose a backing array.
     */
    private static byte[] getBytes(ByteBuffer buffer) {
        byte[] array = buffer.array();
        int arrayOffset = buffer.arrayOffset();
        return Arrays.copyOfRange(array, arrayOffset + buffer.position(), arrayOffset + buffer.limit());
    }

    /**
     * Returns null when the file cannot be read or holds no signing block; both failures are
     * swallowed.
     */
    private static Map<Integer, ByteBuffer> getAll(File apkFile) {
        RandomAccessFile raf = null;
        FileChannel apk = null;
        Map<Integer, ByteBuffer> signatureBlocks = null;
        try {
            raf = new RandomAccessFile(apkFile, "r");
            apk = raf.getChannel();
            signatureBlocks = ApkUtil.findIdValues(ApkUtil.findApkSigningBlock(apk).getFirst());
        } catch (IOException e) {
            // ignored
        } catch (SignatureNotFoundException e) {
            // ignored
        } finally {
            // Close failures are ignored so that a map already read is still returned.
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return signatureBlocks;
    }
}
