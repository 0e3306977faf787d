package com.ixnobex.feature.network.okhttp.cache;

import java.util.Collections;
import java.util.Map;

/**
 * This blueprint Cache for Entry, including ETag
 */
public interface Cache2 {
    CacheEntry get(String key);
    void remove(String key);

    /**
     * Entries from CacheManager.put hold ttl and softTtl as absolute epoch milliseconds, not
     * durations. length counts chars of the source string, which can differ from data.length.
     */
    class CacheEntry {

        /** Length of the cached result */
        public long length;

        /** 用于 result string, etc */
        public byte[] data;

        /** ETag for cache coherence. */
        public String etag;

        /** Date of this response. */
        public long serverDate;

        /** TTL for this record. */
        public long ttl;

        /** Soft TTL for this record. */
        public long softTtl;

        /** Response headers. */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /** True if the entry is expired. */
        public boolean isExpired(long now) {
            return serverDate + now < System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "data length=" + data +
                    ", etag='" + etag + '\'' +
                    ", serverDate=" + serverDate +
                    ", ttl=" + ttl +
                    ", softTtl=" + softTtl +
                    ", responseHeaders=" + responseHeaders +
                    '}';
        }
    }
}
