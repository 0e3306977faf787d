/*
 * Lazily created singleton that owns a DiskCache in an "httpCache" folder under the request cache
 * directory, and builds cache keys from a URL plus its non-excluded parameters. initCache must run
 * before put, because put writes to the cache without checking it; isInitialized tells whether
 * that has happened.
 */
package com.ixnobex.feature.network.okhttp.cache;

import com.ixnobex.feature.network.okhttp.RequestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheManager {

    private static volatile CacheManager instance;

    private DiskCache cache;

    private List<String> excludedParams = new ArrayList<>();

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null)
                    instance = new CacheManager();
            }
        }
        return instance;
    }

    /**
     * Each call replaces the current cache with a new DiskCache over the same directory and
     * initializes it.
     */
    public void initCache(){
        File diskCacheDir = new File(RequestUtils.getCacheDirPath(), "httpCache");
        cache = new DiskCache(diskCacheDir);
        cache.init();
    }

    public boolean isInitialized() {
        return cache != null;
    }

    public Cache2 getCache() {
        return cache;
    }

    /**
     * Null keeps the current exclusions; any other list replaces them with a copy of its names.
     */
    public void setExcludedParams(List<String> excludedParams) {
        if (excludedParams != null) {
            this.excludedParams.clear();
            this.excludedParams.addAll(excludedParams);
        }
    }

    /**
     * Keys keep the map's iteration order. For example, "a/b" with {page=2, ts=9} and "ts"
     * excluded gives "a/b" + File.separator + "page=2". A null or empty map returns the URL
     * unchanged, and if every key is excluded the result is the URL plus a bare separator.
     */
    public String buildCacheKey(String url, Map<String, String> params){
        if (params == null)
            return url;
        List<String> keys = new ArrayList<>();
        Set<String> set = params.keySet();
        if (set.size() > 0) {
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!excludedParams.contains(key))
                    keys.add(key);
            }
            String paramsStr = joinParams(keys, params);
            return url + File.separator + paramsStr;
        }
        return url;
    }

    private String joinParams(List<String> list, Map<String, String> params) {
        if (list == null || list.size() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        // Drops the trailing "&"; the list is non-empty here, so at least one was appended.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * serverDate is now, and ttl and softTtl are both now plus invalidMs: at 1000 with 60000 both
     * become 61000. length counts chars, while data holds bytes in the default charset, so the two
     * can differ for non-ASCII text.
     */
    public void put(String key, String result, long invalidMs){
        Cache2.CacheEntry entry = new Cache2.CacheEntry();
        entry.length = result.length();
        entry.serverDate = System.currentTimeMillis();
        entry.ttl = System.currentTimeMillis() + invalidMs;
        entry.softTtl = invalidMs + System.currentTimeMillis();
        entry.data = result.toString().getBytes();

        cache.put(key, entry);
    }

}
