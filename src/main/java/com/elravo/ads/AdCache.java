/*
 * Keeps ad adapters in per-slot lists, keyed by the label of each adapter's ad product, and hands
 * them out highest priority first. addAdn purges expired entries, skips an adapter already held,
 * appends and re-sorts. Once the list exceeds the slot's "cach_num" limit from the context's pool,
 * it evicts the adapter that expires earliest. getAdn purges and pops the head, and
 * removeByPlacement tells preloading whether to fetch more. The lists are plain ArrayLists, so
 * every method touching them holds this instance's monitor.
 */
package com.elravo.ads;

import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.waterfall.AdnStore;
import com.elravo.sdk.stat.report.AdEventReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public final class AdCache implements AdnStore {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Lists are changed only under this cache's monitor; listAdns returns the live list itself,
     * not a copy.
     */
    private Map<String, ArrayList<BaseAdAdapter>> cacheMap = new ConcurrentHashMap<>();

    private BusinessContext manager;

    public AdCache(BusinessContext baseContext) {
        this.manager = baseContext;
    }

    /**
     * Purging first means an expired adapter is never returned. After addAdn's sort, index 0 is
     * the highest priority, highest price entry. Returns null when nothing is left.
     */
    @Override
    public synchronized BaseAdAdapter getAdn(String slotKey) {
        String logTag = "pop ad from cache : ";
        String message;
        removeExpired(slotKey);
        ArrayList<BaseAdAdapter> al = cacheMap.get(slotKey);
        if (al == null || al.isEmpty()) {
            message = "not found ad cache or cache is empty, slot = ";
            String[] strings = new String[1];
            strings[0] = logTag + message + slotKey;
            return null;
        } else {
            return al.remove(0);
        }
    }

    @Override
    public void addAdn(BaseAdAdapter baseAdAdapter) {
        synchronized (this) {
            ArrayList<BaseAdAdapter> al;
            String message;
            String slot = baseAdAdapter.getAdProduct().getLabel();
            // Defaults to 1 when the pool has no "cach_num"; zero or less disables caching for the
            // slot.
            int size = manager.getPool().getIntByPlacement(slot, "cach_num", 1);
            if (size <= 0) {
                message = "The cache pool is configured to 0, do not allow cache ad, slot = ";
                (new String[1])[0] = message + slot;
                return;
            }
            al = cacheMap.get(slot);
            if (al == null) {
                al = new ArrayList<>();
                cacheMap.put(slot, al);
            } else if (!al.isEmpty()) {
                removeExpired(slot);
            }

            // 检查重复缓存
            for (BaseAdAdapter adn : al) {
                // Duplicates are found by reference here, unlike removeAdn and containsAdn, which
                // go by equals.
                if (adn == baseAdAdapter) {
                    return;
                }
            }

            ArrayList<BaseAdAdapter> nal = cacheMap.get(slot);
            if (nal == null) {
                message = "not found ad cache, cache ad failed, slot = ";
                (new String[1])[0] = message + slot;
            } else {
                nal.add(baseAdAdapter);
                // Sorts by priority descending, then price descending. Example: A (priority 2,
                // price 1.0), B (priority 2, price 3.0) and C (priority 5) sort as C, B, A.
                Collections.sort(nal, new Comparator<BaseAdAdapter>() {
                    @Override
                    public final int compare(BaseAdAdapter first, BaseAdAdapter second) {
                        if (first.getAdProduct().getPriority() == second.getAdProduct().getPriority()) {
                            return Double.compare(second.getAdProduct().getPrice(), first.getAdProduct().getPrice());
                        } else if (first.getAdProduct().getPriority() < second.getAdProduct().getPriority()) {
                            return 1;
                        }
                        return -1;
                    }
                });
            }
            // One adapter is evicted per add, chosen by earliest expiry rather than by sort
            // position, so a newly added high-priority ad may be the one dropped.
            if (al.size() > size) {
                removeOldest(slot);
            }
        }
    }

    @Override
    public synchronized boolean removeAdn(BaseAdAdapter baseAdAdapter) {
        String slot = baseAdAdapter.getAdProduct().getLabel();
        ArrayList<BaseAdAdapter> al = cacheMap.get(slot);
        if (al == null) {
            return false;
        } else {
            return al.remove(baseAdAdapter);
        }
    }

    @Override
    public synchronized JSONArray toJson() {
        return null;
    }

    @Override
    public synchronized boolean containsAdn(BaseAdAdapter baseAdAdapter) {
        String slotKey = baseAdAdapter.getAdProduct().getLabel();
        ArrayList<BaseAdAdapter> al = cacheMap.get(slotKey);
        return al != null && !al.isEmpty() && al.contains(baseAdAdapter);
    }

    @Override
    public synchronized List<BaseAdAdapter> listAdns(String slotKey) {
        return cacheMap.get(slotKey);
    }

    /**
     * True whenever the slot holds at least one adapter; nothing is purged or checked for expiry
     * here.
     */
    @Override
    public boolean isExpired(String slotKey) {
        synchronized (this) {
            ArrayList<BaseAdAdapter> al = cacheMap.get(slotKey);
            return al != null && !al.isEmpty();
        }
    }

    /**
     * True when caching is allowed and the slot list is missing or below its limit. When the list
     * is full, adapters close to expiry are dropped, and the result is whether any were.
     */
    @Override
    public boolean removeByPlacement(String slot) {
        synchronized (this) {
            String message;
            int size = manager.getPool().getIntByPlacement(slot, "cach_num", 1);
            if (size <= 0) {
                message = "The cache pool is configured to 0, do not allow preload, slot = ";
                (new String[1])[0] = message + slot;
                return false;
            }
            ArrayList<BaseAdAdapter> al = cacheMap.get(slot);
            if (al == null || al.size() < size) {
                message = "allow continue preload ad : cache pool is not exist or not full, slot = ";
                (new String[1])[0] = message + slot;
                return true;
            }
            Iterator<BaseAdAdapter> it = al.iterator();
            boolean hasChanged = false;

            // Takes the minutes from "preload_near_expire_time" (15 by default) and converts them
            // to milliseconds; negative values clamp to 0.
            int preloadNearExpireTime = manager.getPool().getIntByPlacement(slot, "preload_near_expire_time", 15) * 60 * 1000;
            if (preloadNearExpireTime < 0) {
                preloadNearExpireTime = 0;
            }

            while (it.hasNext()) {
                BaseAdAdapter adn = it.next();
                long delta = System.currentTimeMillis() - adn.getAdProduct().getAssetReceiveTimestamp();
                // Remaining life is cache duration minus the age since the asset arrived. Example:
                // a 60-minute duration received 50 minutes ago leaves 10 minutes, which is under
                // the 15-minute default, so the adapter is removed and reported with code 2.
                if ((adn.getCacheDuration() - delta) < preloadNearExpireTime) {
                    message = "remove near preload expire ad cache, slot = ";
                    (new String[1])[0] = message + slot + ", adn name = " + adn.getModel().getAdnName();
                    it.remove();
                    AdEventReporter.reportCacheClear(manager, adn, 2);
                    hasChanged = true;
                }
            }
            message = "continue preload ad is allowed = ";
            (new String[1])[0] = message + hasChanged + ", slot = " + slot;
            return hasChanged;
        }
    }

    // 移除缓存池内已失效的广告
    private void removeExpired(String slot) {
        String logTag = "remove expire ad : ";
        ArrayList<BaseAdAdapter> al = cacheMap.get(slot);
        if (al == null || al.isEmpty()) {
            String message = "not found ad cache or cache is empty, slot = ";
            (new String[1])[0] = logTag + message + slot;
            return;
        }
        // Iterator removal allows entries to be dropped mid-loop; each expired adapter is reported
        // with code 1.
        Iterator<BaseAdAdapter> it = al.iterator();
        while (it.hasNext()) {
            BaseAdAdapter adn = it.next();
            if (adn.isExpired()) {
                it.remove();
                AdEventReporter.reportCacheClear(manager, adn, 1);
            }
        }
    }

    // 删除缓存池内最早过期的缓存
    private void removeOldest(String slot) {
        String logTag = "remove oldest ad cache : ";
        ArrayList<BaseAdAdapter> al = cacheMap.get(slot);
        if (al == null || al.isEmpty()) {
            String message = "not found ad cache or cache is empty, slot = ";
            (new String[1])[0] = logTag + message + slot;
            return;
        }
        // Expiry is the receive timestamp plus the cache duration. The scan keeps the smallest,
        // ties keep the earlier index, and the removed adapter is reported with code 0.
        BaseAdAdapter oldest = al.get(0);
        long oldestTime = oldest.getAdProduct().getAssetReceiveTimestamp() + oldest.getCacheDuration();
        for (int i = 1; i < al.size(); i++) {
            long time = al.get(i).getAdProduct().getAssetReceiveTimestamp() + al.get(i).getCacheDuration();
            if (oldestTime > time) {
                oldest = al.get(i);
                oldestTime = time;
            }
        }
        if (al.remove(oldest)) {
            AdEventReporter.reportCacheClear(manager, oldest, 0);
        }
    }
}
