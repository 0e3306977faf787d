package com.ixnobex.feature.network.okhttp.cache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * getBuf takes the first long-enough buffer in bySize order. If bySize is kept sorted with
 * SIZE_COMPARATOR, that is the smallest fit.
 */
public class ByteArrayPool {

    /** The buffer pool, arranged both by last use and by buffer size */
    private List<byte[]> byLastUse;
    private List<byte[]> bySize;

    /** The total size of the buffers in the pool */
    private int currentSize;

    /**
     * Ordering for the bytes array
     */
    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {

        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return compareBuffers(lhs, rhs);
        }

        public int compareBuffers(byte[] lhs, byte[] rhs) {
            // Subtraction cannot overflow, because array lengths are non-negative ints.
            return lhs.length - rhs.length;
        }
    };

    /** The upper bound on the pool size */
    private final int sizeLimit;

    /**
     * Creates a new pool with a specified size limit.
     */
    public ByteArrayPool(int sizeLimit) {
        this.byLastUse = new LinkedList<byte[]>();
        this.bySize = new ArrayList<byte[]>(64);
        this.currentSize = 0;
        this.sizeLimit = sizeLimit;
    }

    /**
     * Returns a pooled buffer of at least the given size, removing it from the pool,
     * or a new buffer if none fits
     * @param size bytes
     * @return buffer
     */
    public byte[] getBuf(int size) {
        // Both lists and currentSize must change together under this lock.
        synchronized (this) {
            for (int i = 0; i < this.bySize.size(); i++) {
                byte[] buf = this.bySize.get(i);
                // The buffer may be longer than requested; asking for 100 can return 128 bytes.
                // Callers must rely on size, not buf.length.
                if (buf.length >= size) {
                    this.currentSize -= buf.length;
                    this.bySize.remove(i);
                    this.byLastUse.remove(buf);
                    return buf;
                }
            }
        }

        // This is allocated outside the lock and is not counted in currentSize.
        return new byte[size];
    }

}
