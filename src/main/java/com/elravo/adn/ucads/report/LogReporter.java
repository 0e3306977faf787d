/*
 * Turns loader events into LoaderLog records, builds their query string on a ThreadManager worker,
 * gzips it and posts it as an octet stream. The target URL is rebuilt for every upload. The shared
 * Holder instance is the HTTP callback, and its onSuccess and onError do nothing, so results are
 * dropped.
 */
package com.elravo.adn.ucads.report;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.DeviceInfo2;
import com.elravo.sdk.util2.CryptoUtil;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public final class LogReporter implements HttpClient.Callback {
        /**
         * The nested holder defers creating the single LogReporter until Holder is first touched,
         * which happens inside sendLogAsync's background task.
         */
        static final class Holder {
            static LogReporter INSTANCE = new LogReporter();
        }

        List<ReportBuilder> pendingLogs = new ArrayList<>();

        private LogReporter() {

        }

        private static void sendLogAsync(final ReportBuilder log) {
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    if (SdkConstants.forceUpgrade) {
                        new StringBuilder("sendlog:").append((Object) log.buildQuery());
                    }
                    Holder.INSTANCE.upload(log.buildQuery().toString());
                }
            });
        }

        void upload(String logs) {
            String url = buildUrl();
            byte[] data = CryptoUtil.gzip(logs);
            // If gzip returns null, nothing is sent and no callback fires.
            if (data != null) {
                HttpClient.post(url, data, "application/octet-stream", this);
            }
        }

        private static String buildUrl() {
            // uuid is the hex MD5 of the Android ID bytes, and vno is the current time in
            // milliseconds, so each call produces a different vno and chk.
            String uuid = FileCache.md5Hex(DeviceInfo2.getAndroidId().getBytes());
            String vno = String.valueOf(System.currentTimeMillis());
            String app = "YOUR_APP_ID";
            String sec = app + uuid + vno + "YOUR_APP_CHECK_SALT";
            // chk hashes app, uuid, vno and the salt concatenated in that order. substring(24)
            // keeps the characters from index 24 on, which is the last 8 of a 32-character hex
            // digest.
            String chk = FileCache.md5Hex(sec.getBytes());
            return String.format("https://applog.example/collect?zip=gzip&app=%s&uuid=%s&vno=%s&chk=%s", app, uuid, vno,
                    chk.substring(24));
        }

        public static void logEvent(String action, String module, int code, String msg,
                                    String lSdkVersionCode, String lSdkVersionName,
                                    String rSdkVersionCode, String rSdkVersionName) {
            LoaderLog loaderLog = new LoaderLog();
            loaderLog.action = action;
            loaderLog.code = code;
            loaderLog.message = msg;
            loaderLog.localSdkVc = lSdkVersionCode;
            loaderLog.localSdkVn = lSdkVersionName;
            loaderLog.remoteSdkVc = rSdkVersionCode;
            loaderLog.remoteSdkVn = rSdkVersionName;

            // An empty or null module keeps LoaderLog's default "loader" as the lt type.
            if (StringUtil2.isNotEmpty(module)) {
                loaderLog.module = module;
            }
            if (SdkConstants.forceUpgrade) {
                String.format("[action] '%s', [code] '%d', [msg] '%s', [localSdkVC] '%s', [localSdkVN] '%s', [remoteSdkVC] '%s', [remoteSdkVN] '%s'",
                        action, code, msg, lSdkVersionCode, lSdkVersionName, rSdkVersionCode, rSdkVersionName);
            }
            // cost is never set here, so every event built by logEvent reports cost=0.
            sendLogAsync(loaderLog);
        }

        @Override
        public void onSuccess(byte[] data) {
        }

        @Override
        public void onError(int code, String message) {
        }
    }
