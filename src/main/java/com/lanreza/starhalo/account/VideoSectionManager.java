/*
 * Keeps a set of mp4 clips, grouped by the k_lan header, under the app's files directory and
 * refreshes them when a remote-config timestamp moves ahead. updateSection compares the timestamp
 * stored for the current k_lan value with the remote one and, if the remote one is newer,
 * downloadSection fetches a zip through Glide as a file. On a background thread the zip is then
 * copied into place, checked so every entry stays inside the target directory, unzipped, and the
 * new timestamp is recorded. isSectionDownloaded and getSectionFilePath let callers find a clip by
 * key. The lazily created singleton holds the context, the base directory and the timestamp shared
 * between updateSection and the download callbacks.
 */
package com.lanreza.starhalo.account;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VideoSectionManager {
    private Context context;
    private String sectionDir;// 目录路径
    /**
     * Written by updateSection just before downloadSection runs; the URL, the Glide signature and
     * the value stored after unzipping all read it from here.
     */
    long sectionTimestamp;
    private static volatile VideoSectionManager instance;

    /**
     * Double-checked locking; the field is volatile so another thread never sees a reference to a
     * half-built instance.
     */
    public static VideoSectionManager getInstance() {
        if (instance == null) {
            synchronized (VideoSectionManager.class) {
                if (instance == null) {
                    instance = new VideoSectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the base folder is fixed here; the k_lan subfolder is appended on each call, so a
     * changed header value redirects lookups without rebuilding the singleton.
     */
    private VideoSectionManager() {
        context = StarHaloApplication.getInstance();
        sectionDir = context.getFilesDir() + File.separator + "video_section";
    }

    public boolean isSectionDownloaded(String key) {
        return FileDeleteUtils.exists(getSectionFilePath(key));
    }

    /**
     * Builds <sectionDir>/<k_lan>/<key>.mp4; with k_lan "en" and key "intro" this is
     * .../video_section/en/intro.mp4. Because the archive is unzipped into sectionDir itself, its
     * entries must sit under a top-level folder named after the k_lan value for these paths to
     * exist.
     */
    public String getSectionFilePath(String key) {
        return sectionDir + File.separator + HeaderMap.getInstance().getHeader("k_lan") + File.separator + key + ".mp4";
    }

    /**
     * The download starts only when the remote value is strictly greater, so an equal value skips
     * it. The local value is written only after a successful unzip, so a failed attempt is retried
     * on the next call.
     */
    public void updateSection() {
        long localTimeStamp = SpUtils.getLong(getSectionDirName(HeaderMap.getInstance().getHeader("k_lan")));
        // The fixed constant is used when the remote config has no "video_section" entry.
        this.sectionTimestamp = RemoteConfig.INSTANCE.getConfig("buss", "timestamp").getLong("video_section", 1547025859L);
        if (this.sectionTimestamp > localTimeStamp) {
            Logger.logDebug("VideoSectionManager", " downloadSection start ");
            downloadSection();
        }
    }

    /**
     * Preference key for the stored timestamp, e.g. "en" gives "en_video_section".
     */
    public String getSectionDirName(String languageCode) {
        return languageCode + "_video_section";
    }

    /**
     * Resolves each entry name against destDir canonically and throws if any entry lands outside
     * it. With destDir /d, "a/b.mp4" becomes /d/a/b.mp4 and passes, while "../x" becomes /x and
     * throws. Comparing against base plus the separator also rejects a sibling such as /d2. The
     * ZipFile is closed in finally even when an entry is rejected.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        String base = new File(destDir).getCanonicalPath();
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String path = new File(destDir, name).getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Invalid zip entry: " + name);
                }
            }
        } finally {
            zip.close();
        }
    }

    private void downloadSection() {
        // Start time used for wait_time in both the failure and the success reports.
        long start = System.currentTimeMillis();
        String lang = HeaderMap.getInstance().getHeader("k_lan");
        String url = "https://v.sampleapp.example/materials/brand/sections/" + this.sectionTimestamp + "/" + lang + ".zip";
        StatisticsReporter.getHost("video_patch_download").put("item_type", url).report();

        // Skips Glide's memory cache and keys cached entries by the timestamp signature, so a
        // fetch for a new timestamp does not reuse a file cached under an older one; low priority
        // keeps it behind other image loads.
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).signature(new ObjectKey(this.sectionTimestamp)).priority(Priority.LOW);
        Glide.with(context).asFile().load(url).apply(requestOptions).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                onSectionDownloaded(resource, transition);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A network failure is only logged and reported; the stored timestamp is
                // untouched, so the next updateSection tries again.
                Logger.logError("VideoSectionManager", lang + "downloadSection failed " + url);
                StatisticsReporter.getHost("video_patch_download_fail")
                        .put("item_type", url)
                        .put("wait_time", String.valueOf(System.currentTimeMillis() - start))
                        .put("reason", "download_error").report();
            }

            // The file work moves to the background executor. The success metric below is reported
            // as soon as that work is scheduled, so it counts finished downloads even when
            // unpacking later fails and reports its own failure event.
            public void onSectionDownloaded(File file, Transition<? super File> transition) {
                ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String sectionVideoDir = sectionDir + File.separator + lang;
                            String sectionZipFilePath = sectionVideoDir + ".zip";
                            // Removes the previously unpacked folder and any leftover zip first,
                            // so clips from an older timestamp don't mix with the new ones.
                            FileDeleteUtils.delete(sectionVideoDir);
                            FileDeleteUtils.delete(sectionZipFilePath);
                            // Copies Glide's cached file to a path this class owns, so it can be
                            // deleted after unzipping without touching Glide's cache.
                            FileDeleteUtils.copyFile(file, new File(sectionZipFilePath), false);
                            // Must run before unzip; if an entry is rejected, the catch below
                            // reports it and the timestamp is not saved.
                            checkZipEntries(sectionZipFilePath, sectionDir);
                            ZipUtils.unzip(sectionZipFilePath, sectionDir);
                            FileDeleteUtils.delete(sectionZipFilePath);
                            // Saved last, so the timestamp only advances when copy, check and
                            // unzip have all succeeded.
                            SpUtils.putLong(getSectionDirName(lang), sectionTimestamp);
                            Logger.logDebug("VideoSectionManager", sectionVideoDir + " downloadSection success " + url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logError("VideoSectionManager", "downloadSection failed " + url);
                            // The reason is the exception message, which may be null.
                            StatisticsReporter.getHost("video_patch_download_fail").put("item_type", url).put("reason", e.getMessage()).report();
                        }
                    }
                });
                long wait_time = System.currentTimeMillis() - start;
                StatisticsReporter.getHost("video_patch_download_succ")
                        .put("item_type", url)
                        .put("wait_time", String.valueOf(wait_time))
                        .report();
            }
        });
    }
}
