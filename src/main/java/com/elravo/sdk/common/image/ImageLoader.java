/*
 * Singleton that downloads images into flash_ad_image under the app's files directory, one file
 * per URL named by its hashCode, and passes results to callbacks posted through
 * ThreadManager.postOnHandler. Making the instance queues a sweep that deletes cache files last
 * modified more than a day ago. display decodes the cached file for its callback, and preload only
 * reports whether the download worked. loadThumbnail saves a video's first frame as a PNG beside
 * the video.
 */
package com.elravo.sdk.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elravo.api.http.ImageCallback;
import com.elravo.api.http.LoadCallback;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.BooleanCallback;
import com.elravo.sdk.util2.FileDownloader;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.io.File;

/**
 * 图片加载
 * 图片缓存存放路径：应用 files 目录下的 flash_ad_image/
 */
public final class ImageLoader implements com.elravo.api.http.ImageLoader {

    /**
     * Holder idiom: the instance, and with it the cleanup sweep, is created on the first
     * getInstance call.
     */
    static class InstanceHolder {
        static ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Field initializers run before this body, so cleanupTask is already set although it is
     * declared below.
     */
    private ImageLoader() {
        ThreadManager.execute(cleanupTask);
    }

    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            File[] files = getCacheDir().listFiles();
            if (files != null) {
                final long now = System.currentTimeMillis();
                // 1000*60*60*24 = 86,400,000 ms, one day, which is small enough to compute in int
                // before the long subtraction.
                final long oneDayAgo = now - 1000 * 60 * 60 * 24;
                for (final File f : files) {
                    // Subdirectories are skipped and never descended into, so only top-level files
                    // are swept.
                    if (!f.isFile()) {
                        continue;
                    }
                    if (f.lastModified() < oneDayAgo) {
                        new StringBuilder()
                                .append("recycle file '")
                                .append(f.getAbsolutePath())
                                .append("' one day ago.");
                        f.delete();
                    }
                }
            }
        }
    };


    @Override
    public void preload(String url, final LoadCallback callback) {
        if (callback == null) {
            return;
        }
        if (StringUtil2.isEmpty(url)) {
            callback.onLoaded(url, false);
            return;
        }
        // This is the same key display uses, so a preloaded file is the one display later decodes.
        final String cache = toCacheKey(url);
        FileDownloader.downloadAsync(url, cache, new BooleanCallback() {
            @Override
            public void onComplete(final boolean success) {
                ThreadManager.postOnHandler(2, new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(url, success);
                    }
                });
            }
        });
    }

    @Override
    public void display(String url, ImageView view, ImageView.ScaleType scaleType, final ImageCallback callback) {
        if (callback == null) {
            return;
        }
        if (StringUtil2.isEmpty(url)) {
            callback.onImageLoaded(url, false, null);
            return;
        }
        // A picture the SDK saved itself (a video's thumbnail) is read from its file.
        if (url.startsWith("file://")) {
            ThreadManager.postOnHandler(2, new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = decodeBitmap(android.net.Uri.parse(url).getPath());
                    callback.onImageLoaded(url, bmp != null, bmp);
                }
            });
            return;
        }
        final String cache = toCacheKey(url);

        // The file is decoded even when success is false, so a file left by an earlier download
        // can give a non-null bitmap with a failed result. It is decoded on the main thread, where
        // the callback runs.
        FileDownloader.downloadAsync(url, cache, new BooleanCallback() {
            @Override
            public void onComplete(final boolean success) {
                ThreadManager.postOnHandler(2, new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(url, success, decodeBitmap(cache));
                    }
                });
            }
        });
    }

    public Bitmap decodeBitmap(String cacheKey) {
        return BitmapFactory.decodeFile(cacheKey);
    }

    @Override
    public void load(String url, LoadCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onLoaded("", false);
    }


    /**
     * The first frame of the video file, saved beside it as "<path>.png"; fails when the file has
     * no frame that decodes. Runs on the main thread, as the platform's frame decoder asks.
     */
    @Override
    public void loadThumbnail(final String path, final LoadCallback callback) {
        if (callback == null) {
            return;
        }
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                String thumbnail = path + ".png";
                boolean success = false;
                android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    // Time 0 asks for a frame at or near the start; null leaves success false and
                    // no .png is written.
                    Bitmap frame = retriever.getFrameAtTime(0);
                    if (frame != null) {
                        java.io.FileOutputStream out = new java.io.FileOutputStream(thumbnail);
                        try {
                            // Quality 100 is ignored for PNG, which is lossless.
                            success = frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } finally {
                            // If close throws, the outer catch resets success to false even after
                            // a good compress.
                            out.close();
                        }
                    }
                } catch (Exception e) {
                    success = false;
                } finally {
                    try {
                        // Placed in finally so the retriever is released on every path; a failure
                        // to release is ignored.
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                // On failure the callback gets the original video path rather than a .png that may
                // not exist.
                callback.onLoaded(success ? thumbnail : path, success);
            }
        });
    }

    /**
     * Example: a URL whose hashCode is -42 maps to <files>/flash_ad_image/-42, and URLs with equal
     * hashCodes share one file.
     */
    private static String toCacheKey(String url) {
        return getCachePath(String.valueOf(url.hashCode()));
    }

    /**
     * The directory is made on each call when absent, so the sweep and each cache path point into
     * it once mkdirs succeeds.
     */
    private static File getCacheDir() {
        File dir = new File(BusinessContext.getApplication().getFilesDir(), "flash_ad_image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取一个缓存文件的路径
     *
     * @param cache 图片缓存
     * @return 图片的保存路径，如果没有则返回空字符串
     */
    private static String getCachePath(String cache) {
        if (StringUtil2.isEmpty(cache)) {
            return "";
        }
        return getCacheDir().getAbsolutePath() + File.separator + cache;
    }

}
