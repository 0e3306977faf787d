/*
 * Central accessor for the ad network's remote configuration. init() stores the BusinessContext
 * once and schedules either a module file copy or an update check. Most getters then read a value
 * from that context's pool, each with its own default. Because those getters dereference
 * sdkContext directly, init() must run before any of them, or they throw a NullPointerException.
 * Several getters replace non-positive values with defaults.
 */
package com.elravo.adn.ucads;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.elravo.adn.ucads.report.UpgradeManager;
import com.elravo.api.http.ImageLoader;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告配置项的读取
 */
public final class UcAdConfig {
    /**
     * Guards init() so that only the first call does any work, even when several threads call it
     * at the same time.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    private static BusinessContext sdkContext = null;

    /**
     * 检查 js 文件，不存在时进行初始化，超过更新间隔时请求更新
     *
     * @param context
     */
    public static void init(BusinessContext context) {
        // getAndSet sets the flag and returns its old value in one atomic step, so every later
        // call returns here; the flag stays set even if the steps below throw.
        if (initialized.getAndSet(true)) {
            return;
        }
        sdkContext = context;
        UpgradeManager upgradeManager = UpgradeManager.InstanceHolder.instance;
        SharedPreferences preferences = BusinessContext.getAppContext().getSharedPreferences("", Context.MODE_PRIVATE);
        String version = upgradeManager.moduleVersion;
        long currentTime = System.currentTimeMillis();
        String jsPath = FileCache.getJsFilePath();
        // With no module file on disk, the copy task is queued and the method returns, so this run
        // never checks for an update.
        if (!new File(jsPath).exists()) {
            // js 文件不存在，进行初始化
            ThreadManager.execute(new UpgradeManager.CopyModuleFromAssetsTask(upgradeManager, jsPath, preferences, currentTime));
            return;
        }
        // 距上次请求超过更新间隔（天）时请求更新
        int updateDays = sdkContext.getPool().getIntByKey("", 7);
        // The interval is given in days and converted to milliseconds; the L suffixes make the
        // product a long, so it cannot overflow int. The default 7 days is 604,800,000 ms. A
        // missing last_request reads as -1, so with that default an update is requested.
        if (currentTime > preferences.getLong("last_request", -1L) + updateDays * 24L * 60L * 60L * 1000L) {
            if (SdkConstants.isDebug) {
                Logger.log("UpgradeManager", " need update js");
            }
            String upgradeUrl = getUpgradeUrl();
            SharedPreferences.Editor editor = preferences.edit();
            UpgradeManager.UpdateInfoCallback callback = new UpgradeManager.UpdateInfoCallback(upgradeManager, currentTime, jsPath, editor);
            // The update request runs through ThreadManager with the current module version, the
            // upgrade URL and the callback; init() does not wait for it.
            ThreadManager.execute(new UpgradeManager.RequestUpdateTask(upgradeManager, preferences, jsPath, version, context, upgradeUrl, callback));
        }
    }

    public static int getPlayPercent() {
        return sdkContext.getPool().getIntByKey("ad_play_per", 50);
    }

    public static String getClientIp() {
        return sdkContext.getPool().getStringOrDefault("client_ip", "'");
    }

    public static String getSlotUrl() {
        return sdkContext.getPool().getStringByPlacement("slot_url", "https://ads.example/ad_request");
    }

    public static String getUpgradeUrl() {
        return sdkContext.getPool().getStringByPlacement("upgrade_url", SdkConstants.upgradeUrl);
    }

    public static String getChargeLogUrl() {
        return sdkContext.getPool().getStringByPlacement("charge_log_url", "https://logs.example/chargelog");
    }

    public static int getVideoMaxCache() {
        return sdkContext.getPool().getIntByKey("video_max_cache", 25);
    }

    public static int getMaxTryVideo() {
        return sdkContext.getPool().getIntByKey("max_try_video", 3);
    }

    public static String getOmKey() {
        return sdkContext.getPool().getStringByPlacement("om_key", "OM_PARTNER_NAME");
    }

    /**
     * @return max count，默认 10
     */
    public static int getMaxCount() {
        return sdkContext.getPool().getIntByKey("", 10);
    }

    /**
     * 获取广告位的下载方式
     *
     * @return 下载方式，默认 1.
     */
    public static int getDownloadMode(String slotKey) {
        return sdkContext.getPool().getIntByPlacement(slotKey, "net_download_video", 1);
    }

    /**
     * 视频播放百分比，非正数时按 10 处理
     *
     * @param slotKey slotKey
     * @return ratio
     */
    public static float getRatio(String slotKey) {
        // The config holds a percentage, and zero or negative values become 10: 0 gives 0.1f, and
        // 50 gives 0.5f.
        int ratio = sdkContext.getPool().getIntByPlacement(slotKey, "", 10);
        if (ratio <= 0) {
            ratio = 10;
        }
        return ratio / 100.00f;
    }

    /**
     * 获取广告位配置的字符串列表
     * @param slotKey
     * @param imageType 图片类型
     * @return
     */
    public static List<String> getStringList(String slotKey, int imageType) {
        // The configured string is split, and empty pieces are dropped; the list returned is a new
        // one built on each call and may be empty.
        String key = "";
        String defValue = "";
        if (imageType == 1) {
            key = "";
            defValue = "";
        }
        String s = sdkContext.getPool().getStringByKey(slotKey, key, defValue);
        String[] split = StringUtil2.split(s, "");
        List<String> result = new ArrayList<String>();
        for (String url : split) {
            if (!StringUtil2.isEmpty(url)) {
                result.add(url);
            }
        }
        return result;
    }

    /**
     * 最大的 wrapper 数
     *
     * @return 最大的 wrapper 数，非正数时为 6
     */
    public static int getWrapperLimit() {
        // A configured 0 or -3 gives 6, while 4 stays 4.
        int count = sdkContext.getPool().getIntByKey("mx_wrapper", 6);
        if (count <= 0) {
            return 6;
        } else {
            return count;
        }
    }

    /**
     * 播放类型自定义player
     *
     * @param slotKey : slotKey
     * @return playerType
     */
    public static int getPlayerType(String slotKey) {
        return sdkContext.getPool().getIntByPlacement(slotKey, "player_type", 0);
    }

    /**
     * 视频超时时间
     *
     * @param slotKey : 广告位
     * @return timeout
     */
    public static long getVideoTimeout(String slotKey) {
        return sdkContext.getPool().getLongByPlacement(slotKey, "vd_rtot", 1000l);
    }

    /**
     * @param slotKey
     * @return 默认 3
     */
    public static long getNumber(String slotKey) {
        return sdkContext.getPool().getLongByPlacement(slotKey, "", 3l);
    }

    /**
     * 视频缓存时长，单位分钟
     *
     * @param slotKey : slotKey
     * @return cacheTime
     */
    public static long getCacheTime(String slotKey) {
        // The value is in minutes; UcFeedAd.isExpired converts it to milliseconds, so the default
        // 30 becomes 1,800,000 ms.
        return sdkContext.getPool().getLongByPlacement(slotKey, "cache_time_video", 30l);
    }

    /**
     * 配置项
     *
     * @param key
     * @return
     */
    public static String getConfigValue(String key) {
        return sdkContext.getFetchStore().getParam(key);
    }

    public static BusinessContext getSdkContext() {
        return sdkContext;
    }

    /**
     * Reads from BusinessContext's static ad config rather than from sdkContext.
     */
    public static ImageLoader getSdkConfig() {
        return BusinessContext.getAdConfig().getImageLoader();
    }
    public static ImageView.ScaleType getScaleType(String slotKey) {
        int scaleType = sdkContext.getPool().getIntByPlacement(slotKey, "scale_type", -1);
        final ImageView.ScaleType result;
        // Maps a configured index from 0 to 7 onto the eight ScaleType values listed; a missing
        // value (-1) or any index outside that range gives FIT_XY, the same result as 1.
        switch (scaleType) {
            case 0:
                result = ImageView.ScaleType.MATRIX;
                break;
            case 1:
                result = ImageView.ScaleType.FIT_XY;
                break;
            case 2:
                result = ImageView.ScaleType.FIT_START;
                break;
            case 3:
                result = ImageView.ScaleType.FIT_CENTER;
                break;
            case 4:
                result = ImageView.ScaleType.FIT_END;
                break;
            case 5:
                result = ImageView.ScaleType.CENTER;
                break;
            case 6:
                result = ImageView.ScaleType.CENTER_CROP;
                break;
            case 7:
                result = ImageView.ScaleType.CENTER_INSIDE;
                break;
            default:
                result = ImageView.ScaleType.FIT_XY;
                break;
        }
        return result;
    }

}
