/*
 * Keeps the on-disk cache of downloaded ad media and reacts to download, network and app lifecycle
 * events. As a DownloadManager2.TaskListener it receives start, progress and finish events for
 * each request. Progress is saved to per-URL info files. A successful finish records the file in
 * the URL-keyed entries map, writes a per-ad mapping file and notifies the NativeAdImpl objects
 * waiting on that request. The entries map mirrors an index file that loadCacheIndex reads once
 * and saveCacheIndex rewrites. cleanupCache runs when the app pauses or more than ten ads are
 * queued. It deletes files of queued ads whose info asks for deletion, trims entries by timestamp
 * and sweeps stale files once.
 */
package com.elravo.adn.ucads.nativeres;

import android.app.Activity;
import android.net.NetworkInfo;

import com.elravo.adn.ucads.NativeAdImpl;
import com.elravo.adn.ucads.UcAdConfig;
import com.elravo.adn.ucads.UcAdData;
import com.elravo.adn.ucads.cache.AdLocalCacheManager;
import com.elravo.api.http.LoadCallback;
import com.elravo.sdk.business.ad.AdWrapper;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util.ErrorCode;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.NetworkUtil;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.StringUtils;
import com.elravo.sdk.util2.ThreadManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告资源管理类，维护广告下载资源的缓存。
 */
public final class AdResourceManager implements DownloadManager2.TaskListener, NetworkReceiver.NetworkStateListener {
    /**
     * Directory that holds the index file, the per-ad mapping files and the per-URL download info
     * files; getVideoInfoPath also builds its paths here.
     */
    public final static String CACHE_DIR = FileCache.buildFilePath(FileCache.getCacheRoot(), "adcache");
    /**
     * Name of the index file that saveCacheIndex writes and loadCacheIndex reads.
     */
    private final static String CACHE_IDX_FILE = "lo";
    private final static String META_EXT = "-ainf"; // 广告映射信息文件扩展名
    private final static String DOWN_EXT = "-vi"; // 下载资源文件扩展名
    private final static String DOWN_META_EXT = "-dinf"; // 下载资源信息文件扩展名
    private final static long RECYCLE_TIME_GAP = 604800000l; // 7天
    /**
     * Cache entries keyed by download URL. loadCacheIndex replaces the whole map, so entries added
     * before the first load are dropped at that point.
     */
    public volatile Map<String, CacheEntry> entries;
    /**
     * Ads waiting on each download. DownloadRequest equality is by URL, so ads that share a URL
     * share one list.
     */
    public volatile Map<DownloadRequest, List<NativeAdImpl>> pendingRequests; // 视频下载请求（任务）
    public volatile boolean loaded;
    public volatile DownloadManager2 downloadManager;
    private volatile List<UcAdData> pendingAds; // 等待清理资源的广告
    /**
     * Stops a second cleanup from starting while one is running. It is reset once trimming is
     * done, before the stale-file sweep.
     */
    private boolean cleaning = false;
    /**
     * Makes the stale-file sweep run at most once per manager instance.
     */
    private boolean checkedOldFiles = false;

    /**
     * Creates empty state and registers for app lifecycle and network events. The contains check
     * keeps the manager from being added to the receiver's listener list twice.
     */
    public AdResourceManager() {
        entries = new ConcurrentHashMap<String, CacheEntry>();
        pendingRequests = new ConcurrentHashMap<DownloadRequest, List<NativeAdImpl>>();
        loaded = false;
        downloadManager = new DownloadManager2(this);
        pendingAds = new CopyOnWriteArrayList<UcAdData>();
        LifecycleTracker.getInstance().addListener(new AppLifecycleListener());
        NetworkReceiver receiver = NetworkReceiver.getInstance();
        if (!receiver.listeners.contains(this)) {
            receiver.listeners.add(this);
        }
    }

    /**
     * Returns the single instance. The holder class delays creating it until the first call,
     * because the JVM initialises InstanceHolder only then.
     */
    public static AdResourceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds a download condition whose priority is the network type. It starts out allowed. A
     * null state disallows downloads, and a CONNECTED state sets the flag from the current
     * network. Any other state, or a type other than 0, 1 or 2, keeps the previous value. Example:
     * type 2 on a connected mobile network gives allowed false until a later CONNECTED event
     * arrives while on Wi-Fi.
     */
    public DownloadCondition newNetworkCondition(final int networkType) {
        return new DownloadCondition() {
            boolean allowed = true;

            @Override
            public boolean canDownload() {
                return allowed;
            }

            @Override
            public int getPriority() {
                return networkType;
            }

            @Override
            public void onStateChanged(NetworkInfo.State state) {
                boolean allow;
                if (state == null) {
                    allowed = false;
                    return;
                }

                if (state == NetworkInfo.State.CONNECTED) {
                    // 0：任意网络，2：仅WIFI，1：WIFI或4G
                    if (0 == networkType) {
                        allowed = true;
                    } else if (2 == networkType) {
                        allowed = NetworkUtil.isWifi();
                    } else if (1 == networkType) {
                        allow = NetworkUtil.isWifi() || NetworkUtil.is4G();
                        allowed = allow;
                    }
                }
            }
        };
    }

    /**
     * Cleans the cache whenever an activity pauses, and asks the download manager to reschedule
     * with a null state when one resumes.
     */
    final class AppLifecycleListener extends LifecycleTracker.LifecycleListener {
        @Override
        public void onPaused(Activity activity) {
            cleanupCache();
        }

        @Override
        public void onResumed(Activity activity) {
            downloadManager.schedule(null, false);
        }
    }

    /**
     * Queues an ad for cleanup and ignores null. The eleventh queued ad triggers cleanupCache,
     * which then empties the queue of the ads it processed.
     */
    public void addPendingAd(UcAdData ad) {
        if (ad == null) {
            return;
        }
        pendingAds.add(ad);
        if (pendingAds.size() > 10) {
            cleanupCache();
        }
    }

    /**
     * The file name is the adId hash code plus the -vi suffix; for example, a hash of -42 gives
     * "-42-vi". A null adId throws.
     */
    public static String getVideoInfoPath(String adId) {
        return FileCache.buildFilePath(CACHE_DIR, adId.hashCode() + DOWN_EXT);
    }

    /**
     * 触发清理广告下载资源
     */
    private void cleanupCache() {
        // Only one cleanup runs at a time; later calls return at once until the background task
        // resets the flag.
        if (cleaning) {
            return;
        }
        cleaning = true;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // 清理无效广告的资源
                List<UcAdData> queuedAds = new ArrayList<UcAdData>(pendingAds);
                // Works on a snapshot, so ads queued during the loop survive the removeAll below
                // and are handled on the next run.
                for (UcAdData adData : queuedAds) {
                    // Ads whose info asks for deletion lose their mapping file and, for non-video
                    // ads, the files it lists. A failed delete is ignored here.
                    if (adData.info.shouldDelete()) {
                        deleteAdInfo(adData);
                    }
                }
                pendingAds.removeAll(queuedAds);

                List<CacheEntry> entryList = new ArrayList<CacheEntry>(entries.values());
                // Sorting by timestamp, which onDownloadFinished sets to the ad end time, puts the
                // earliest-ending entries first.
                Collections.sort(entryList, new Comparator<CacheEntry>() {
                    @Override
                    public final int compare(CacheEntry ce1, CacheEntry ce2) {
                        return Long.compare(ce1.timestamp, ce2.timestamp);
                    }
                });

                int removeCount = 0;
                // Evicts from the front of the sorted list until the count fits the configured
                // maximum, deleting each file. Example: 5 entries with a maximum of 3 remove the
                // two with the smallest timestamps.
                while (entries.size() > UcAdConfig.getVideoMaxCache()) {
                    CacheEntry ce = entryList.get(removeCount++);
                    File file = new File(ce.path);
                    file.delete();
                    entries.remove(ce.key);
                }
                // Rewrites the index only when something was evicted.
                if (entryList.size() != entries.size()) {
                    saveCacheIndex();
                }
                cleaning = false;

                // The sweep deletes every file in the cache directory that has one of the three
                // suffixes and was last changed before the recycle gap, whether or not the index
                // still lists it.
                if (!checkedOldFiles) {
                    checkedOldFiles = true;
                    File dir = new File(FileCache.buildDirPath(CACHE_DIR));
                    File[] files = dir.listFiles();
                    if (files != null) {
                        long currentTime = System.currentTimeMillis();
                        for (File file : files) {
                            if (file.isFile() && file.lastModified() + RECYCLE_TIME_GAP < currentTime
                                    && (file.getName()
                                    .endsWith(DOWN_EXT) || file.getName()
                                    .endsWith(DOWN_META_EXT)
                                    || file.getName()
                                    .endsWith(META_EXT))) {
                                if (SdkConstants.forceUpgrade) {
                                    Logger.log("AdResourceManager", "recycle 7 days ago file "
                                            + file.getAbsolutePath());
                                }
                                file.delete();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Parses the index file once, under the instance lock. Records are split on <AD##> and fields
     * on <cache>, giving timestamp, path and key; for example, "100<cache>p<cache>k" yields an
     * entry keyed k with timestamp 100. Records with fewer than three fields are skipped. A
     * non-numeric timestamp makes Long.parseLong throw out of this method, leaving loaded false.
     */
    public void loadCacheIndex() {
        synchronized (this) {
            if (!loaded) {
                String indexFilePath = FileCache.buildFilePath(CACHE_DIR, CACHE_IDX_FILE);
                String text = FileCache.readFileText(new File(indexFilePath), "utf-8");
                Map<String, CacheEntry> newCache = new ConcurrentHashMap<String, CacheEntry>();
                if (StringUtil2.isNotEmpty(text)) {
                    String[] entryStrings = StringUtils.split(text.trim(), "<AD##>");
                    for (String entryStr : entryStrings) {
                        CacheEntry ce = null;
                        if (StringUtil2.isNotEmpty(entryStr)) {
                            ce = new CacheEntry();
                            String[] feilds = StringUtils.split(entryStr, "<cache>");
                            if (feilds.length > 2) {
                                ce.timestamp = Long.parseLong(feilds[0]);
                                ce.path = feilds[1];
                                ce.key = feilds[2];
                            } else {
                                ce = null;
                            }
                        }
                        if (null != ce && null != ce.key) {
                            newCache.put(ce.key, ce);
                        }
                    }
                }
                entries = newCache;
                loaded = true;
            }
        }
    }

    /**
     * Writes every entry's toString form, joined by <AD##>. Sharing the lock with loadCacheIndex
     * keeps reads and writes of the file apart. Write errors are swallowed.
     */
    private void saveCacheIndex() {
        synchronized (this) {
            String pathString = FileCache.buildFilePath(CACHE_DIR, CACHE_IDX_FILE);
            Set<String> keys = entries.keySet();
            StringBuilder cacheStr = new StringBuilder();
            for (String key : keys) {
                CacheEntry ce = entries.get(key);
                if (null != ce) {
                    cacheStr.append(ce);
                    cacheStr.append("<AD##>");
                }
            }
            // Drops the trailing six-character <AD##> separator. With no entries the builder is
            // empty and empty content is written.
            if (cacheStr.length() > 6) {
                cacheStr.delete(cacheStr.length() - 6, cacheStr.length());
            }
            FileOutputStream fos = null;
            try {
                fos = FileCache.openOutputStream(pathString);
                if (null != fos) {
                    fos.write(cacheStr.toString()
                            .getBytes("utf-8"));
                }
            } catch (IOException e) {
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Every network change reschedules downloads with the new state.
     */
    @Override
    public void onNetworkStateChanged(NetworkInfo.State state) {
        if (SdkConstants.forceUpgrade) {
            Logger.log("DownloadManager", "update netowork state");
        }
        downloadManager.schedule(state, true);
    }

    /**
     * Start and progress both save the request's counters to its info file, so readDownloadInfo
     * can read them back later.
     */
    @Override
    public synchronized void onDownloadStart(DownloadRequest request) {
        saveDownloadInfo(request);
    }

    @Override
    public void onDownloadProgress(DownloadRequest request) {
        if (SdkConstants.forceUpgrade) {
            Logger.log("AdResourceManager", " progress "
                    + request.info.time);
        }
        saveDownloadInfo(request);
    }

    /**
     * Handles the end of a download under the instance lock. The info file is saved first, and
     * nothing more happens unless ads are waiting on the request.
     */
    @Override
    public void onDownloadFinished(DownloadRequest request, boolean success) {
        synchronized (this) {
            if (SdkConstants.forceUpgrade) {
                Logger.log("AdResourceManager", " read ad res "
                        + request.info.time + "  su:" + success);
            }
            saveDownloadInfo(request);
            List<NativeAdImpl> list = pendingRequests.get(request);
            if (null == list || list.isEmpty()) {
                return;
            }
            boolean doDelete = false;
            // On success, each waiting ad with an asset is recorded and notified, while an ad
            // without one gets WARN_TIMEOUT. The first recorded ad also updates the URL's cache
            // entry, whose timestamp becomes that ad's end time, and posts an index save. The task
            // and its pending list are then removed.
            if (success) {
                boolean setError = false;
                for (NativeAdImpl nativeAd : list) {
                    UcAdData data = nativeAd.getAdData();
                    final NativeAdImpl.DownloadListener2 downloadListener = nativeAd.downloadListener;
                    if (data.asset == null) {
                        downloadListener.onMediaDownLoadError(nativeAd, ErrorCode.WARN_TIMEOUT);
                        continue;
                    }
                    DownloadRequest.DownloadInfo info = request.info;
                    recordAdResource(info.localPath, info.url, request.retryCount, request.startTime,
                            info.length, nativeAd);
                    info = request.info;
                    if (!setError) {
                        setError = true;
                        CacheEntry existCache = entries.get(info.url);
                        if (null == existCache) {
                            existCache = new CacheEntry();
                        }
                        existCache.key = info.url;
                        existCache.path = info.localPath;
                        existCache.timestamp = data.getEndTime();
                        entries.put(info.url, existCache);

                        ThreadManager.postOnHandler(0, new Runnable() {
                            @Override
                            public void run() {
                                saveCacheIndex();
                            }
                        });
                    }
                }
                downloadManager.removeTask(request);
                pendingRequests.remove(request);
            } else {
                // 下载失败
                final int errorCode = request.errorCode;
                // 这两个错误码不回调
                if (errorCode != 9534 && errorCode != 9533) {
                    // For failures with other codes, each ad is handled in turn. A retry count of
                    // 1 gives error 6. Reaching the maximum gives error 7 with stats, removes the
                    // task once and queues the ad for cleanup. The first ad also gets error 8.
                    // Example: retryCount 1 and max 1 send 6, 7 and 8 to the first ad and 6 and 7
                    // to the rest. With the two excluded codes, the request stays pending.
                    boolean incrRetried = false;
                    for (NativeAdImpl nativeAd : list) {
                        UcAdData data = nativeAd.getAdData();
                        NativeAdImpl.DownloadListener2 downloadListener = nativeAd.downloadListener;
                        if (request.retryCount == 1) {
                            downloadListener.onMediaDownLoadError(nativeAd,
                                    new ErrorCode(6, errorCode));
                        }
                        if (request.retryCount >= request.maxRetryCount) {
                            // Stats fields carry the retry count, URL, network name, length and
                            // elapsed time along with the error.
                            data.slotPos = request.retryCount;
                            data.categoryName = request.info.url;
                            data.adSource = NetworkUtil.getNetworkTypeName();
                            data.durationMs = request.info.length;
                            data.updateTime = System.currentTimeMillis() - request.startTime;
                            downloadListener.onMediaDownLoadError(nativeAd,
                                    new ErrorCode(7, "d_oth_" + errorCode));
                            if (!doDelete) {
                                doDelete = true;
                                downloadManager.removeTask(request);
                                pendingRequests.remove(request);
                            }
                            addPendingAd(data);
                        }
                        if (!incrRetried) {
                            data.slotPos = request.retryCount;
                            data.updateTime = System.currentTimeMillis() - request.startTime;
                            data.categoryName = request.info.url;
                            data.adSource = NetworkUtil.getNetworkTypeName();
                            data.impressionTime = request.info.time;
                            incrRetried = true;
                            downloadListener.onMediaDownLoadError(nativeAd,
                                    new ErrorCode(8, "d_oth_" + errorCode));
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies download stats onto the ad. Slot position gets the retry count and impression time
     * gets the local file size in bytes, 0 if the file is absent. A zero start time leaves network
     * name "re" and elapsed time 0. Unless the ad is disabled, success is reported once the
     * thumbnail load completes, even if it fails. A mapping file named adId plus -ainf then gets
     * one line.
     */
    public void recordAdResource(String localPath, String resUrl, int slotPosition, long startTime, long duration,
                                 final NativeAdImpl nativeAd) {

        final UcAdData data = nativeAd.getAdData();
        final NativeAdImpl.DownloadListener2 downloadListener = nativeAd.downloadListener;
        String netWorkName = "re";
        long updateTime = 0;
        if (startTime != 0) {
            updateTime = System.currentTimeMillis() - startTime;
            netWorkName = NetworkUtil.getNetworkTypeName();
        }
        data.impressionTime = new File(localPath).length();
        data.durationMs = duration;
        data.slotPos = slotPosition;
        data.categoryName = resUrl;
        data.adSource = netWorkName;
        data.updateTime = updateTime;
        if (!data.disabled) {
            UcAdConfig.getSdkConfig()
                    .loadThumbnail(localPath, new LoadCallback() {
                        @Override
                        public void onLoaded(String url, boolean success) {
                            Logger.log("AdResourceManager", "loadThumbnailBitmap called, thumbnail path = " + url);
                            if (success) {
                                data.coverUrl = url;
                            }
                            data.isVideo = true;
                            downloadListener.onMediaDownLoadSuccess(nativeAd);
                        }
                    });
        }
        String metaFileName = data.adId + META_EXT;
        String filePath = FileCache.buildFilePath(CACHE_DIR, metaFileName);
        List<String> mappingList = new ArrayList<String>(1);
        // The trailing 1 means deleteCachedFiles, which acts only on lines marked 0, leaves this
        // file alone.
        mappingList.add(localPath + "<AD##>" + 1);
        writeLinesAsync(filePath, mappingList);
    }

    /**
     * Returns the file's lines, or those read before an error; a missing file gives an empty list.
     */
    private static List<String> readLines(String path) {
        BufferedReader reader = null;
        List<String> lines = new ArrayList<String>();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "utf-8"));
            String line = null;
            while (null != (line = reader.readLine())) {
                lines.add(line);
                if (SdkConstants.forceUpgrade) {
                    Logger.log("AdResourceManager", " read ad res " + line);
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
            }
        }
        return lines;
    }

    /**
     * Writes each string plus CRLF on the handler thread. Errors are swallowed, so callers get no
     * failure signal.
     */
    public void writeLinesAsync(final String path, final List<String> list) {
        ThreadManager.postOnHandler(0, new Runnable() {
            @Override
            public void run() {
                BufferedWriter writer = null;
                try {
                    FileOutputStream fos = FileCache.openOutputStream(path);
                    if (null != fos) {
                        writer = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
                        for (String str : list) {
                            writer.write(str + "\r\n");
                            if (SdkConstants.forceUpgrade) {
                                Logger.log("AdResourceManager", " save ad res " + str);
                            }
                        }
                        writer.close();
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    /**
     * Writes retry count, start time, total time, local path and current time under short keys, on
     * the handler thread. The file is named by the URL hash plus -dinf. readDownloadInfo parses
     * the same format, and deleteCachedFiles reads VLPTH from it.
     */
    private void saveDownloadInfo(final DownloadRequest request) {
        ThreadManager.postOnHandler(0, new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>(5);
                params.put("VTTS", request.retryCount);
                params.put("VDWST", request.startTime);
                params.put("VATM", request.totalTime);
                params.put("VLPTH", request.info.localPath);
                params.put("VCURR", request.info.time);
                // The URL must be non-null, since its hash names the file.
                String hash = request.info.url;
                String filePath = FileCache.buildFilePath(CACHE_DIR, hash.hashCode() + DOWN_META_EXT);
                BufferedWriter writer = null;
                try {
                    FileOutputStream fos = FileCache.openOutputStream(filePath);
                    if (null != fos) {
                        writer = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
                        String text = AdLocalCacheManager.mapToString(params);
                        writer.write(text);

                        if (SdkConstants.forceUpgrade) {
                            Logger.log("AdResourceManager", "save downloadinfo: " + text);
                        }
                    }
                } catch (Exception e) {

                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    /**
     * Returns null for a missing or empty file, otherwise the parsed key map.
     */
    public static Map<String, Object> readDownloadInfo(File file) {
        String text = FileCache.readFileText(file, "utf-8");
        if (StringUtil2.isNotEmpty(text)) {
            if (SdkConstants.forceUpgrade) {
                Logger.log("AdResourceManager", "read downloadinfo: " + text);
            }
            return AdLocalCacheManager.parseMap(text.trim());
        }
        return null;
    }

    /**
     * Handles only mapping lines whose second field is 0. The first field names a download info
     * file; the file its VLPTH points to is deleted before the info file itself. It stops with
     * false at the first failed delete, leaving later lines untouched. An unreadable mapping file
     * gives true.
     */
    private static boolean deleteCachedFiles(String metaPath) {
        List<String> lines = readLines(metaPath);
        for (String line : lines) {
            String[] mapping = StringUtils.split(line, "<AD##>");
            if (mapping.length > 1 && "0".equals(mapping[1])) {
                if (StringUtil2.isNotEmpty(mapping[0])) {
                    File file = new File(mapping[0]);
                    if (file.exists()) {
                        Map<String, Object> map = readDownloadInfo(file);
                        if (null != map) {
                            Object objPath = map.get("VLPTH");
                            String realFilePath = objPath == null ? null : (String) objPath;
                            if (StringUtil2.isNotEmpty(realFilePath)) {
                                File f = new File(realFilePath);
                                if (!f.delete()) {
                                    return false;
                                }
                                if (SdkConstants.forceUpgrade) {
                                    Logger.log("AdResourceManager", " delete res file " + realFilePath);
                                }
                            }
                        }
                        if (!file.delete()) {
                            return false;
                        }
                        if (SdkConstants.forceUpgrade) {
                            Logger.log("AdResourceManager", " delete download file " + mapping[0]);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Preloads every image material and reports through the listener once per image, so several
     * images give several success or error calls. With no materials, success is reported at once.
     * Always returns true.
     */
    public boolean downloadAdImages(final NativeAdImpl nativeAd) {
        List<AdWrapper.AdSize2> images = nativeAd.getNativeAdData()
                .getMaterials();
        final NativeAdImpl.DownloadListener2 listener = nativeAd.downloadListener;
        if (null == images || images.isEmpty()) {
            nativeAd.getAdData().isVideo = true;
            listener.onMediaDownLoadSuccess(nativeAd);
        } else {
            for (AdWrapper.AdSize2 image : images) {
                UcAdConfig.getSdkConfig()
                        .preload(image.url, new LoadCallback() {
                            @Override
                            public void onLoaded(String url, boolean success) {
                                if (success) {
                                    nativeAd.getAdData().isVideo = true;
                                    listener.onMediaDownLoadSuccess(nativeAd);
                                } else {
                                    listener.onMediaDownLoadError(nativeAd, ErrorCode.ABORT);
                                }
                            }
                        });
            }
        }
        return true;
    }

    /**
     * 删除广告映射信息文件及其关联的下载资源
     */
    static boolean deleteAdInfo(UcAdData ad) {
        String metaPath = FileCache.buildFilePath(CACHE_DIR, ad.adId + META_EXT);
        File metaFile = new File(metaPath);
        // A missing mapping file counts as already deleted.
        if (metaFile.exists()) {
            if (SdkConstants.forceUpgrade) {
                Logger.log("AdResourceManager", "delete adinfo file : "
                        + metaFile.getAbsolutePath());
            }
            // Video ads skip the linked-file pass and lose only the mapping file. For other ads, a
            // failed linked delete keeps the mapping file.
            if (!ad.isVideo && !deleteCachedFiles(metaPath)) {
                return false;
            }
            return metaFile.delete();
        }
        return true;
    }

    static final class InstanceHolder {
        private static AdResourceManager INSTANCE = new AdResourceManager();
    }

    /**
     * DeleteAdInfoTask uses this to report a successful delete.
     */
    public interface ResultCallback {
        /**
         * 成功将触发该回调
         */
        void onSuccess();
    }
}
