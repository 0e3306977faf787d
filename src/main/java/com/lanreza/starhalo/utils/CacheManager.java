/*
 * Measures and clears Glide's on-disk image cache and turns byte counts into readable sizes.
 * getCacheSize and clearCache reach the app through StarHaloApplication.getInstance(), and
 * formatSize is static so callers can format any count, such as the result of getCacheSize.
 */
package com.lanreza.starhalo.utils;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.lanreza.starhalo.app.StarHaloApplication;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {
    private static CacheManager instance;
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Returns 0 when measuring throws, so 0 can mean either an empty cache or a failed
     * measurement.
     */
    public long getCacheSize() {
        long size = 0;
        try {
            size = FileDeleteUtils.getSize(new File(StarHaloApplication.getInstance().getExternalCacheDir() + "/image_manager_disk_cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public boolean clearCache() {
        try {
            // Glide's clearDiskCache must not run on the main thread, so there it runs on a new
            // thread and true only means clearing was started; exceptions inside that thread are
            // not caught here.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(StarHaloApplication.getInstance()).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(StarHaloApplication.getInstance()).clearDiskCache();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Divides by 1024 per step and stops at the first unit below 1024, rounding half up to two
     * decimals: 1536 gives kiloByte 1.5 and returns "1.50KB", while 500 returns "500.0Byte"
     * because the double is printed as is; anything below 1 returns "0".
     */
    public static String formatSize(double size) {
        double kiloByte = size / 1024;
        if(size < 1) {
            return "0";
        }
        if(kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if(megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if(gigaByte < 1) {
            BigDecimal result2  = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if(teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = BigDecimal.valueOf(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
    }
}
