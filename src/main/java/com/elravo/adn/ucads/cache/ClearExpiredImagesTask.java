/*
 * Deletes expired rows from the image cache table inside one transaction on the shared writeDb.
 * Any failure is logged and rolled back. Video rows are not touched.
 */
package com.elravo.adn.ucads.cache;

import com.elravo.sdk.util2.Logger;

public final class ClearExpiredImagesTask
implements Runnable {
    final AdLocalCacheManager manager;

    public ClearExpiredImagesTask(AdLocalCacheManager adLocalCacheManager) {
        this.manager = adLocalCacheManager;
    }

    @Override
    public final void run() {
        AdLocalDao localDao = this.manager.dao;
        try {
            long currentTime = System.currentTimeMillis();
            localDao.writeDb.beginTransaction();
            // CPT rows expire once end_time has passed. Other rows expire when the time since the
            // row was saved reaches cache_dur. For example, time=1000, cache_dur=500 and now=1500
            // gives 500 >= 500, so the row is deleted.
            String sql = "delete from ad_local_img where ((cpt=1 AND end_time < " + currentTime + ")OR(cpt=0 AND (" + currentTime + "-time >= cache_dur" + ")))";
            localDao.writeDb.execSQL(sql);
            localDao.writeDb.setTransactionSuccessful();
        }
        catch (Exception exception) {
            Logger.log("LocalCacheManager", exception.getMessage());
        }
        finally {
            localDao.writeDb.endTransaction();
        }
    }
}
