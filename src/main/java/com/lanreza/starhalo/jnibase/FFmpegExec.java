/*
 * Wraps native media libraries behind two synchronized entry points: one reads a file's stream
 * properties as JSON and maps them into a VideoInfo, the other writes a two-entry concat list to
 * the cache directory and runs a stream-copy merge. The libraries load once in the static block,
 * and if any load fails both entry points return early. mergeVideos can schedule a main-thread
 * timeout that stops the native run and deletes the output file.
 */
package com.lanreza.starhalo.jnibase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: lib for call ffmpeg command
 */
public class FFmpegExec {
    /**
     * Set true only after every library below loads; stays false if any one of them throws.
     */
    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("avutil");
            System.loadLibrary("avcodec");
            System.loadLibrary("avformat");
            System.loadLibrary("avdevice");
            System.loadLibrary("avfilter");
            System.loadLibrary("swresample");
            System.loadLibrary("swscale");
            System.loadLibrary("ffmpeg-lib");
            nativeLoaded = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            nativeLoaded = false;
        }
    }

    private static native void stopRun();

    public static native String runVideoInfo(String path);

    private static native int run(String[] args);

    static void stopPlayback() {
        stopRun();
    }

    /**
     * get video info
     */
    public static synchronized VideoInfo getVideoInfo(String path) {
        // Returns null when the libraries are missing or the native result is empty. Keys absent
        // from the JSON fall back to 0 or an empty string through the opt calls, and unparsable
        // JSON still returns a VideoInfo holding its default values.
        if (!nativeLoaded) return null;
        String result = runVideoInfo(path);
        VideoInfo videoInfo = null;
        if (!TextUtils.isEmpty(result)) {
            videoInfo = new VideoInfo();
            try {
                JSONObject jsonObject = new JSONObject(result);
                videoInfo.setWidth(jsonObject.optInt("width"));
                videoInfo.setHeight(jsonObject.optInt("height"));
                videoInfo.setBitRate(jsonObject.optInt("bit_rate"));
                videoInfo.setFrameRate(jsonObject.optInt("frame_rate"));
                videoInfo.setDuration(jsonObject.optLong("duration"));
                videoInfo.setVideoDelay(jsonObject.optInt("videoDelay"));
                videoInfo.setVideoCodec(jsonObject.optString("videoCodec"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videoInfo;
    }

    private static Handler mainHandler;

    /**
     * merge first and second videos to mergeVideo file;
     * if time is positive and the command is still running after that many milliseconds, it is stopped and the output deleted
     */
    public static synchronized int mergeVideos(Context context, final String firstVideo, final String secondVideo, final String mergeVideo, int time) {
        // A native load failure gives -10010, and a concat list that cannot be written gives
        // -10086; any other value is what the native run returns.
        if (!nativeLoaded) return -10010;
        String cache = context.getCacheDir().getAbsolutePath();
        List<String> list = new ArrayList<>();
        list.add(firstVideo);
        list.add(secondVideo);
        try {
            // The list always goes to the same file name in the cache directory, so each call
            // overwrites it; synchronized keeps two merges from sharing it at once.
            FileUtils.writeConcatList(list, cache, "merge_info.txt");
        } catch (IOException e) {
            e.printStackTrace();
            return -10086;
        }
        // "-safe 0" lets the concat demuxer accept the listed absolute paths, "-c copy" copies
        // streams without re-encoding, and "-y" overwrites an existing output.
        String[] command = new String[]{
                "ffmpeg",
                "-y",
                "-f",
                "concat",
                "-safe",
                "0",
                "-i",
                cache + File.separator + "merge_info.txt",
                "-c",
                "copy",
                mergeVideo
        };
        Runnable timeoutTask = null;
        if (time > 0) {
            // The handler is created on the first timed call and reused after that.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                    File file = new File(mergeVideo);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            };
            // For example, with time 5000, if run has not returned after 5 seconds the task stops
            // the native command and deletes mergeVideo.
            mainHandler.postDelayed(timeoutTask, time);
        }

        int result = run(command);
        if (timeoutTask != null) {
            // Removing the task once run returns keeps a late timeout from deleting a finished
            // output.
            mainHandler.removeCallbacks(timeoutTask);
        }
        return result;
    }
}
