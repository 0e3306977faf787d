/*
 * Reads the channel from the APK's zip archive comment and caches it in CampaignPrefs under
 * key_v1_intact_info. getChannel reads the file only while no non-empty value is cached. From API
 * 19 the comment comes from the platform ZipFile. Older versions read the file's tail and scan it
 * backwards for the End Of Central Directory signature.
 */
package com.ixnobex.feature.channel.impl;

import android.os.Build;
import android.text.TextUtils;

import com.ixnobex.feature.channel.source.ChannelIdSource;
import com.ixnobex.feature.channel.storage.CampaignPrefs;
import com.ixnobex.library.base.log.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Apk渠道号(v1渠道号)是通过读取apk的文件末尾的注释内容来实现的
 */
public class ApkChannelParser implements ChannelIdSource {
    private String apkPath = null;
    private String channelInfo = null;

    public ApkChannelParser(final String apkPath) {
        this.apkPath = apkPath;
        // A non-empty cached value loaded here means getChannel never opens the APK.
        channelInfo = CampaignPrefs.getString("key_v1_intact_info", "");
    }

    /**
     * 获取渠道
     */
    @Override
    public String getChannel() {
        // If the read gives an empty result, channelInfo stays empty, so the next call reads the
        // file again.
        if (!TextUtils.isEmpty(apkPath) && TextUtils.isEmpty(channelInfo)) {
            channelInfo = readApkComment(apkPath);
            CampaignPrefs.putString("key_v1_intact_info", channelInfo);
        }
        return channelInfo;
    }

    /* 搜索定位 ZIP文件的 ENd Central（结尾）标志的位置 */
    private static String findZipComment(byte[] buf, int readLen) {
        byte[] sep = {0x50, 0x4b, 0x05, 0x06}; // End Of Central Directory
        // Only the bytes that read actually returned are scanned, which may be fewer than the
        // buffer length.
        int bufLen = Math.min(buf.length, readLen);
        int off, cmtLen;
        boolean matched;
        // Scans backwards, so the signature nearest the end of the file wins. Starting 26 bytes
        // before the end keeps buf[off + 21] inside the buffer.
        for (off = bufLen - sep.length - 22; off >= 0; --off) {
            matched = true;
            for (int j = 0; j < sep.length; ++j) {
                if (buf[off + j] != sep[j]) {
                    matched = false;
                    break;
                }
            }
            if (matched) break; // 找到了！
        }
        if (off >= 0) { // 正常返回情况（buf[off]是End of Central Directory Record的第一个字节）
            // The comment length is a 16-bit little-endian value at offsets 20 and 21 of the
            // 22-byte record, e.g. bytes 0x10, 0x00 give 16.
            cmtLen = ((buf[off + 20] & 0xFF) + (buf[off + 21] & 0xFF) * 256);
            // off now points at the first comment byte, just past the fixed 22-byte record.
            off += 22;
            LogManager.debug("ZipComment", "ZIP comment found at buffer position " + off + " with len=" + cmtLen + ", good!");
            final int theoryCmtLen = bufLen - off;
            if (cmtLen != theoryCmtLen) {
                LogManager.debug("ChannelParser", "WARNING! ZIP comment size mismatch: directory says len is " + cmtLen +
                        ", but file ends after " + theoryCmtLen + " bytes!");
            }
            // Copying at most the bytes left in the buffer keeps a larger declared length from
            // overrunning it. The bytes decode with the platform default charset.
            return new String(buf, off, Math.min(cmtLen, theoryCmtLen));
        } else { // 未找到
            LogManager.debug("ZipComment", "ERROR! ZIP comment NOT found!");
            // This also happens when the buffer is shorter than 26 bytes, since the loop then
            // never runs.
            return null;
        }
    }


    /**
     * API<19：读取Zip文件的comment内容
     */
    private static String readZipComment(String zipPath) {
        String ret = null;
        FileInputStream fi = null;
        try {
            File zipFile = new File(zipPath);
            int len = (int) zipFile.length();
            fi = new FileInputStream(zipFile);
            // Only the last 8192 bytes are read, or the whole file if it is smaller, so the record
            // must lie within that tail.
            byte[] buf = new byte[Math.min(len, 8192)];
            // For a file under 8192 bytes this skips zero bytes.
            fi.skip(len - buf.length);
            int length = fi.read(buf);
            if (length > 0) {
                ret = findZipComment(buf, length);
            }
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static String readApkComment(String apkPath) {
        String channel = "";
        // ZipFile.getComment exists from API 19, so older versions use the manual scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(new File(apkPath));
                // getComment returns null when the archive has no comment.
                channel = zipFile.getComment();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else
            channel = readZipComment(apkPath);

        LogManager.debug("ZipComment", "comment = " + channel);
        return channel;
    }
}
