/*
 * Writes ad records into the local SQLite cache and converts request parameters to and from
 * "key=value;" text. There is a single manager, reached through SingletonHolder. It owns one
 * AdLocalDao, whose writeDb is also used by ClearExpiredImagesTask. save hands the write to
 * ThreadManager and returns before the row is stored. Video ads go to table ad_local_vi and image
 * ads to ad_local_img, and each write runs in its own transaction.
 */
package com.elravo.adn.ucads.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.elravo.adn.ucads.storage.AdLocalInfo;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtils;
import com.elravo.sdk.util2.ThreadManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdLocalCacheManager {
    /**
     * Created with the manager, so the database is opened when SingletonHolder first builds
     * INSTANCE; ClearExpiredImagesTask reads this field to reach writeDb.
     */
    public AdLocalDao dao = new AdLocalDao();

    /**
     * Private so that the only instance is the one held by SingletonHolder.
     */
    private AdLocalCacheManager() {
    }

    /**
     * A null info is ignored. isVideo picks the table, and replace overwrites any row with the
     * same id, because id is the primary key. Failures are only logged, so the caller is never
     * told whether the row was stored.
     */
    public final void save(final AdLocalInfo adLocalInfo) {
        ThreadManager.postOnHandler(0, new Runnable(){

            @Override
            public final void run() {
                AdLocalDao localDao = AdLocalCacheManager.this.dao;
                AdLocalInfo info = adLocalInfo;
                if (info != null) {
                    // Video rows carry the common columns plus media_status, splash, inde,
                    // vast_simple and ad_thumbnail, which queryVideoAds reads back.
                    if (info.isVideo) {
                        if (info == null) return;
                        Logger.log("LocalCacheManager", "save local video ad :" + String.valueOf(info));
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("id", info.id);
                        contentValues.put("slotKey", info.slotKey);
                        contentValues.put("adn", info.adnName);
                        contentValues.put("adv_id", info.advId);
                        contentValues.put("cache_dur", info.cacheDur);
                        contentValues.put("mda_type", info.mdaType);
                        contentValues.put("placement", info.placement);
                        contentValues.put("data", info.data);
                        // The stored time is the moment of writing, not info.time; the expiry rule
                        // in ClearExpiredImagesTask measures cache_dur from this value.
                        contentValues.put("time", System.currentTimeMillis());
                        contentValues.put("start_time", info.startTime);
                        contentValues.put("end_time", info.endTime);
                        // Booleans are stored as 1 or 0 because the queries decode them with "==
                        // 1".
                        int flag = info.isCpt ? 1 : 0;
                        contentValues.put("cpt", flag);
                        flag = info.loaded ? 1 : 0;
                        contentValues.put("media_status", flag);
                        flag = info.isSplash ? 1 : 0;
                        contentValues.put("splash", flag);
                        contentValues.put("inde", info.index);
                        contentValues.put("vast_simple", info.vastSimple);
                        contentValues.put("ad_thumbnail", info.adThumbnail);
                        try {
                            // endTransaction in finally commits only if setTransactionSuccessful
                            // was reached; if replace throws, the write is rolled back and the
                            // message is logged.
                            localDao.writeDb.beginTransaction();
                            localDao.writeDb.replace("ad_local_vi", null, contentValues);
                            Logger.log("update uc ads to db ", new Object[0]);
                            localDao.writeDb.setTransactionSuccessful();
                            return;
                        }
                        catch (Exception exception) {
                            Logger.log("LocalCacheManager", exception.getMessage());
                            return;
                        }
                        finally {
                            localDao.writeDb.endTransaction();
                        }
                    }
                    // Image rows hold only the common columns and cpt, matching what queryImageAds
                    // reads.
                    if (info == null) return;
                    Logger.log("LocalCacheManager", "save local image ad :" + String.valueOf(info));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", info.id);
                    contentValues.put("slotKey", info.slotKey);
                    contentValues.put("adn", info.adnName);
                    contentValues.put("adv_id", info.advId);
                    contentValues.put("cache_dur", info.cacheDur);
                    contentValues.put("mda_type", info.mdaType);
                    contentValues.put("placement", info.placement);
                    contentValues.put("data", info.data);
                    contentValues.put("time", System.currentTimeMillis());
                    contentValues.put("start_time", info.startTime);
                    contentValues.put("end_time", info.endTime);
                    int flag = info.isCpt ? 1 : 0;
                    contentValues.put("cpt", flag);
                    try {
                        localDao.writeDb.beginTransaction();
                        localDao.writeDb.replace("ad_local_img", null, contentValues);
                        Logger.log("update uc ads to db ", new Object[0]);
                        localDao.writeDb.setTransactionSuccessful();
                        return;
                    }
                    catch (Exception exception) {
                        Logger.log("LocalCacheManager", exception.getMessage());
                        return;
                    }
                    finally {
                        localDao.writeDb.endTransaction();
                    }
                }
            }
        });
    }

    // Joins the entries as "key=value" pairs separated by ';'.
    public static String mapToString(Map<String, Object> map) {
        StringBuilder builder = new StringBuilder();
        for (String key : map.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(map.get(key));
            builder.append(";");
        }
        // Removes the trailing ';' left by the loop; an empty map yields "".
        if (builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder.toString();
    }

    // Parses "key=value" pairs separated by ';'; entries without a value are skipped.
    public static Map<String, Object> parseMap(String text) {
        Map<String, Object> map = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(text)) {
            String[] entries = StringUtils.split(text, ";");
            if (entries.length > 0) {
                for (String entry : entries) {
                    String[] pair = StringUtils.split(entry, "=");
                    if (pair.length > 1) {
                        map.put(pair[0], pair[1]);
                    }
                }
            }
        }
        return map;
    }

    /**
     * INSTANCE is built during class initialisation of this holder, which the JVM performs once
     * even when several threads call getInstance at the same time.
     */
    public static final class SingletonHolder {
        private static final AdLocalCacheManager INSTANCE = new AdLocalCacheManager();

        public static AdLocalCacheManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Receives the ad records produced by a cache query.
     */
    public static interface QueryCallback {
        public void onResult(List<AdLocalInfo> ads);
    }

}
