/*
 * Reads and deletes the cached ad rows held in the two tables that AdDbHelper creates in "ad.db".
 * The constructor opens a readable and a writable handle once. Query methods run caller-supplied
 * SQL and turn each row into an AdLocalInfo, setting the type flags to match the table read.
 * Writes elsewhere in the package go through the package-private writeDb.
 */
package com.elravo.adn.ucads.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elravo.adn.ucads.storage.AdDbHelper;
import com.elravo.adn.ucads.storage.AdLocalInfo;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.Logger;

import java.util.ArrayList;
import java.util.List;

public final class AdLocalDao {
    private SQLiteDatabase readDb;
    /**
     * Package-private so AdLocalCacheManager.save and ClearExpiredImagesTask can run their own
     * transactions on it.
     */
    SQLiteDatabase writeDb;

    public AdLocalDao() {
        AdDbHelper adDbHelper = new AdDbHelper(BusinessContext.getAppContext());
        this.readDb = adDbHelper.getReadableDatabase();
        this.writeDb = adDbHelper.getWritableDatabase();
    }

    /**
     * Runs sql as given, with no bound arguments, and maps each row of the image table. loaded and
     * valid are always set to true and isVideo to false. If a column is absent, getColumnIndex
     * returns -1 and the getter throws; the Throwable is logged and the rows read so far are
     * returned, so callers may receive a partial list but never null.
     */
    public final List<AdLocalInfo> queryImageAds(String sql) {
        List<AdLocalInfo> list = new ArrayList<AdLocalInfo>();
        Cursor cursor = null;
        try {
            try {
                cursor = this.readDb.rawQuery(sql, null);
                // rawQuery normally returns a cursor; this guard yields an empty list otherwise.
                if (cursor == null) return list;
                while (cursor.moveToNext()) {
                    AdLocalInfo info = new AdLocalInfo();
                    info.id = cursor.getString(cursor.getColumnIndex("id"));
                    info.slotKey = cursor.getString(cursor.getColumnIndex("slotKey"));
                    info.adnName = cursor.getString(cursor.getColumnIndex("adn"));
                    info.advId = cursor.getInt(cursor.getColumnIndex("adv_id"));
                    info.cacheDur = cursor.getLong(cursor.getColumnIndex("cache_dur"));
                    info.mdaType = cursor.getInt(cursor.getColumnIndex("mda_type"));
                    info.placement = cursor.getString(cursor.getColumnIndex("placement"));
                    info.data = cursor.getString(cursor.getColumnIndex("data"));
                    info.time = cursor.getLong(cursor.getColumnIndex("time"));
                    info.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                    info.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                    info.requestMap = cursor.getString(cursor.getColumnIndex("requestMap"));
                    info.isCpt = cursor.getInt(cursor.getColumnIndex("cpt")) == 1;
                    info.loaded = true;
                    info.valid = true;
                    info.isVideo = false;
                    list.add(info);
                }
                return list;
            }
            catch (Throwable throwable) {
                Logger.log("LocalCacheManager", throwable.getMessage());
            }
            return list;
        }
        finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same contract as queryImageAds, for rows of the video table; isVideo and valid are set to
     * true.
     */
    public final List<AdLocalInfo> queryVideoAds(String sql) {
        List<AdLocalInfo> list = new ArrayList<AdLocalInfo>();
        Cursor cursor = null;
        try {
            try {
                cursor = this.readDb.rawQuery(sql, null);
                if (cursor == null) return list;
                while (cursor.moveToNext()) {
                    AdLocalInfo info = new AdLocalInfo();
                    info.id = cursor.getString(cursor.getColumnIndex("id"));
                    info.slotKey = cursor.getString(cursor.getColumnIndex("slotKey"));
                    info.adnName = cursor.getString(cursor.getColumnIndex("adn"));
                    info.advId = cursor.getInt(cursor.getColumnIndex("adv_id"));
                    info.cacheDur = cursor.getLong(cursor.getColumnIndex("cache_dur"));
                    info.mdaType = cursor.getInt(cursor.getColumnIndex("mda_type"));
                    info.placement = cursor.getString(cursor.getColumnIndex("placement"));
                    info.data = cursor.getString(cursor.getColumnIndex("data"));
                    info.time = cursor.getLong(cursor.getColumnIndex("time"));
                    info.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                    info.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                    info.requestMap = cursor.getString(cursor.getColumnIndex("requestMap"));
                    info.isCpt = cursor.getInt(cursor.getColumnIndex("cpt")) == 1;
                    // Unlike image rows, loaded comes from the stored media_status, so a video
                    // saved as not loaded reads back as not loaded.
                    info.loaded = cursor.getInt(cursor.getColumnIndex("media_status")) == 1;
                    info.isSplash = cursor.getInt(cursor.getColumnIndex("splash")) == 1;
                    info.index = cursor.getInt(cursor.getColumnIndex("inde"));
                    // setVastSimple ignores null, so a NULL column leaves the field at its
                    // default.
                    info.setVastSimple(cursor.getString(cursor.getColumnIndex("vast_simple")));
                    info.adThumbnail = cursor.getString(cursor.getColumnIndex("ad_thumbnail"));
                    info.valid = true;
                    info.isVideo = true;
                    list.add(info);
                }
                return list;
            }
            catch (Throwable throwable) {
                Logger.log("LocalCacheManager", throwable.getMessage());
            }
            return list;
        }
        finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns false only when the delete throws, after the failed transaction is rolled back;
     * deleting an id that has no row still returns true. id is bound as an argument rather than
     * spliced into the SQL.
     */
    public final boolean deleteVideoAd(String id) {
        try {
            this.writeDb.beginTransaction();
            String sql = "delete from ad_local_vi where id=?";
            this.writeDb.execSQL(sql, new Object[]{id});
            this.writeDb.setTransactionSuccessful();
        }
        catch (Exception exception) {
            Logger.log("LocalCacheManager", exception.getMessage());
            return false;
        }
        finally {
            this.writeDb.endTransaction();
        }
        return true;
    }
}
