/*
 * Holds one cache index record: a timestamp that sets eviction order, a local file path, and the
 * download URL as key. Equality and hash use only the key. toString yields the
 * timestamp<cache>path<cache>key form that loadCacheIndex splits, so path and key must not contain
 * <cache> or <AD##>.
 */
package com.elravo.adn.ucads.nativeres;

public final class CacheEntry {
    public long timestamp;

    // path of file
    public String path;

    // url of request
    public String key;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CacheEntry cacheEntry = (CacheEntry) o;

        return key != null ? key.equals(cacheEntry.key) : cacheEntry.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(timestamp);
        builder.append("<cache>");
        builder.append(path);
        builder.append("<cache>");
        builder.append(key);
        return builder.toString();
    }
}
