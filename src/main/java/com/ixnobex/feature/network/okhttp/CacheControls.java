/*
 * Collects cache settings in plain fields and turns them into an OkHttp CacheControl in build().
 * noCacheBuilder() returns a builder with noCache already set. The other fields keep their
 * defaults unless code in this package assigns them directly.
 */
package com.ixnobex.feature.network.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

public class CacheControls {
    public static CacheControlBuilder noCacheBuilder() {
        return new CacheControlBuilder().setNoCache();
    }

    public static final class CacheControlBuilder {
        /**
         * -1 marks a duration as unset, and build() skips the matching OkHttp call. Any other
         * value, 0 included, is passed on in seconds.
         */
        int maxAgeSeconds = -1;
        int maxStaleSeconds = -1;
        int minFreshSeconds = -1;
        boolean noCache;
        boolean noStore;
        boolean immutable;
        // 只使用内部缓存,如果没有内部缓存会返回504错误
        boolean onlyIfCached;
        // 是否使用网络请求
        boolean networkFallback;

        public CacheControlBuilder setNoCache() {
            this.noCache = true;
            return this;
        }

        /**
         * networkFallback is not read here; ParamsRequest reads it from the builder itself.
         */
        public CacheControl build() {
            CacheControl.Builder builder = new CacheControl.Builder();
            if (this.onlyIfCached) {
                builder.onlyIfCached();
            }
            if (this.immutable) {
                builder.immutable();
            }
            if (this.noCache) {
                builder.noCache();
            }
            if (this.noStore) {
                builder.noStore();
            }
            if (this.maxAgeSeconds != -1) {
                builder.maxAge(this.maxAgeSeconds, TimeUnit.SECONDS);
            }
            if (this.maxStaleSeconds != -1) {
                builder.maxStale(this.maxStaleSeconds, TimeUnit.SECONDS);
            }
            if (this.minFreshSeconds != -1) {
                builder.minFresh(this.minFreshSeconds, TimeUnit.SECONDS);
            }
            return builder.build();
        }
    }
}
