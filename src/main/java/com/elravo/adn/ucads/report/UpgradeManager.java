/*
 * Keeps a locally stored module file current and records its state under the module_vc, module_md5
 * and last_request preference keys. CopyModuleFromAssetsTask seeds the file from the app's assets;
 * RequestUpdateTask sends the stored md5 and version through RequestSender. UpdateInfoCallback
 * reads the server reply and, when VersionConfig offers an update with a download url, schedules
 * DownloadModuleTask on ThreadManager, which downloads, checks the md5, swaps the file in and
 * saves the new version. Each task also writes the shared moduleVersion field, and the request,
 * download and failure outcomes are reported through LogReporter.logEvent with numeric codes.
 */
package com.elravo.adn.ucads.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.FileDownloader;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class UpgradeManager {
    /**
     * Read once when the single instance is built, defaulting to "1.0.0" when nothing is stored;
     * after that only the copy and download tasks change it, each right after a successful write
     * of the module file.
     */
    public String moduleVersion = BusinessContext.getAppContext().getSharedPreferences("", Context.MODE_PRIVATE)
        .getString("module_vc", "1.0.0");

    private UpgradeManager() {
    }

    /**
     * The instance is created when InstanceHolder is first loaded, which is also when the
     * preference read for moduleVersion happens.
     */
    public static final class InstanceHolder {
        public static UpgradeManager instance = new UpgradeManager();
    }

    /** Copies the module from the assets to filePath and records its version, request time and md5. */
    public static final class CopyModuleFromAssetsTask
    implements Runnable {
        final UpgradeManager manager;
        final String filePath;
        final long nowTime;
        final SharedPreferences preferences;

        /**
         * nowTime is stored as last_request only when the copy finishes, so a failed copy leaves
         * the previous request time in place.
         */
        public CopyModuleFromAssetsTask(UpgradeManager manager, String filePath, SharedPreferences preferences, long nowTime) {
            this.manager = manager;
            this.filePath = filePath;
            this.preferences = preferences;
            this.nowTime = nowTime;
        }

        @Override
        public final void run() {
            if (SdkConstants.forceUpgrade) {
                Logger.log("UpgradeManager", "copy from asset begin to the path:" + this.filePath);
            }
            AssetManager assetManager = BusinessContext.getAppContext().getAssets();
            String assetName = "";
            ByteArrayOutputStream copiedBytes = new ByteArrayOutputStream();
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                // free space on the data partition
                File dataDirectory = Environment.getDataDirectory();
                StatFs statFs = new StatFs(dataDirectory.getPath());
                long blockSize;
                long availableBlocks;
                // Build.VERSION_CODES.JELLY_BEAN_MR2 is the first API level with the long getters;
                // older devices use the int ones, widened to long here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSizeLong();
                    availableBlocks = statFs.getAvailableBlocksLong();
                } else {
                    blockSize = statFs.getBlockSize();
                    availableBlocks = statFs.getAvailableBlocks();
                }
                // Free space is block size times available blocks, e.g. 4096 * 1000 = 4096000
                // bytes.
                long freeBytes = blockSize * availableBlocks;
                inputStream = assetManager.open(assetName);
                // available() gives the stream's estimate of its remaining bytes; if that exceeds
                // the free space the task returns before the output file is opened, and the
                // finally block still closes the input.
                if (inputStream.available() > freeBytes) {
                    if (SdkConstants.forceUpgrade) {
                        Logger.log("UpgradeManager", " left size not enough");
                    }
                    return;
                }
                outputStream = FileCache.openOutputStream(this.filePath);
                // Each 16 KiB chunk goes both to the file and to an in-memory copy, so the md5
                // below is computed from exactly the bytes written without reading the file back.
                byte[] buffer = new byte[16384];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                    copiedBytes.write(buffer, 0, count);
                }
                outputStream.flush();
                // Preferences are only touched after the whole asset was copied and flushed; an
                // exception anywhere above jumps to the catch and leaves all three keys unchanged.
                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putString("module_vc", SdkConstants.apiVersionName);
                // The field is set together with the preference so this instance sees the new
                // version without reading preferences again.
                this.manager.moduleVersion = SdkConstants.apiVersionName;
                editor.putLong("last_request", this.nowTime);
                String md5 = FileCache.md5Hex(copiedBytes.toByteArray());
                // When hashing yields an empty string, module_md5 keeps whatever value it had
                // before.
                if (StringUtil2.isNotEmpty(md5)) {
                    editor.putString("module_md5", md5);
                }
                editor.apply();
                if (SdkConstants.forceUpgrade) {
                    Logger.log("UpgradeManager", "copy from asset finish! path:" + this.filePath + "" + this.manager.moduleVersion + "" + md5);
                }
            }
            catch (Exception exception) {
                // a failed copy is ignored; the streams are closed below
            }
            finally {
                // Each stream is closed in its own try so a failure closing one does not stop the
                // others from being closed.
                try {
                    copiedBytes.close();
                }
                catch (Exception exception) {}
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException iOException) {}
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    }
                    catch (IOException iOException) {}
                }
            }
        }
    }

    /** Sends the installed module's md5 and version to the upgrade url; the answer goes to callback. */
    public static final class RequestUpdateTask
    implements Runnable {
        final UpgradeManager manager;
        final HttpClient.Callback callback;
        final BusinessContext context;
        final String filePath;
        final String moduleVersion;
        final SharedPreferences preferences;
        final String url;

        /**
         * callback is passed through to RequestSender unchanged, so the caller decides how the
         * server reply is handled, e.g. with an UpdateInfoCallback.
         */
        public RequestUpdateTask(UpgradeManager manager, SharedPreferences preferences, String filePath, String moduleVersion, BusinessContext context, String url, HttpClient.Callback callback) {
            this.manager = manager;
            this.preferences = preferences;
            this.filePath = filePath;
            this.moduleVersion = moduleVersion;
            this.context = context;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public final void run() {
            // The cached md5 is preferred; the file is only hashed when no md5 is stored, and the
            // result is cached for later runs.
            String md5 = this.preferences.getString("module_md5", "");
            SharedPreferences.Editor editor = this.preferences.edit();
            if (StringUtil2.isEmpty(md5)) {
                String fileMd5 = FileCache.md5Hex(FileCache.readFileBytes(this.filePath));
                // When no md5 can be produced the task ends without sending anything, so callback
                // is not called.
                if (StringUtil2.isEmpty(fileMd5)) {
                    if (SdkConstants.forceUpgrade) {
                        Logger.log("UpgradeManager", " generate md5 fail");
                        return;
                    }
                    return;
                }
                editor.putString("module_md5", fileMd5).apply();
                md5 = fileMd5;
            }
            // These two entries reach RequestSender as extras and end up inside its info object
            // beside the device fields.
            Map<String, String> params = new HashMap<String, String>(2);
            params.put("module_md5", md5);
            params.put("module_vc", this.moduleVersion);
            // SdkConstants.minSdkVersionCode is passed in the libVersionCode slot, so it is what
            // RequestSender reports as sdk_vc.
            RequestSender.send(this.context, "", SdkConstants.libVersionName, SdkConstants.minSdkVersionCode, this.url, "", params, this.callback);
        }
    }

    /** Downloads the new module from url, checks its md5 and puts it in place of the one at filePath. */
    static final class DownloadModuleTask
    implements Runnable {
        final UpgradeManager manager;
        final SharedPreferences.Editor editor;
        final String filePath;
        final long nowTime;
        final VersionConfig versionConfig;
        final String url;

        /**
         * editor comes from the UpdateInfoCallback that scheduled this task; it is committed with
         * apply() only on the success path.
         */
        DownloadModuleTask(UpgradeManager manager, VersionConfig versionConfig, String url, String filePath, SharedPreferences.Editor editor, long nowTime) {
            this.manager = manager;
            this.versionConfig = versionConfig;
            this.url = url;
            this.filePath = filePath;
            this.editor = editor;
            this.nowTime = nowTime;
        }

        @Override
        public final void run() {
            LogReporter.logEvent("down_start", "", 0, "request success update.", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.versionConfig.getVersionName(), this.versionConfig.getEngineVersion());
            // The download target is the same path expression that is hashed and renamed below; a
            // false result reports down_fail with 5001.
            if (FileDownloader.download(this.url, this.filePath + "", -1L)) {
                String md5 = FileCache.md5Hex(FileCache.readFileBytes(this.filePath + ""));
                // The server's md5 must be non-empty and equal to the downloaded file's hash;
                // otherwise down_fail with 5005 is reported and the existing module file is left
                // alone.
                if (StringUtil2.isNotEmpty(this.versionConfig.getMd5()) && this.versionConfig.getMd5().equals(md5)) {
                    File moduleFile = new File(this.filePath);
                    // The old module is deleted before the rename because File.renameTo may fail
                    // when the target already exists; from here until the rename succeeds no
                    // module file is present.
                    if (moduleFile.exists()) {
                        moduleFile.delete();
                    }
                    File downloadedFile = new File(this.filePath + "");
                    // On a failed rename down_fail with 5004 is reported and no preference is
                    // written, so the stored version and md5 stay those of the old module.
                    if (!downloadedFile.renameTo(moduleFile)) {
                        if (SdkConstants.forceUpgrade) {
                            Logger.log("UpgradeManager", " download ok. but can't rename jsfile, result is fail...");
                        }
                        LogReporter.logEvent("down_fail", "", 5004, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.versionConfig.getVersionName(), this.versionConfig.getEngineVersion());
                        return;
                    }
                    // Version, md5 and last_request are queued on the shared editor and committed
                    // together by the single apply() below.
                    this.editor.putString("module_vc", this.versionConfig.getVersionName());
                    this.manager.moduleVersion = this.versionConfig.getVersionName();
                    this.editor.putString("module_md5", md5);
                    this.editor.putLong("last_request", this.nowTime).apply();
                    if (SdkConstants.forceUpgrade) {
                        Logger.log("UpgradeManager", " update ok, and version is " + this.manager.moduleVersion + "" + md5);
                    }
                    LogReporter.logEvent("down_success", "", 0, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.versionConfig.getVersionName(), this.versionConfig.getEngineVersion());
                    return;
                }
                if (SdkConstants.forceUpgrade) {
                    Logger.log("UpgradeManager", " downloaded file's md5 not equals server given.");
                }
                LogReporter.logEvent("down_fail", "", 5005, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.versionConfig.getVersionName(), this.versionConfig.getEngineVersion());
                return;
            }
            if (SdkConstants.forceUpgrade) {
                Logger.log("UpgradeManager", " download js fail");
            }
            LogReporter.logEvent("down_fail", "", 5001, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.versionConfig.getVersionName(), this.versionConfig.getEngineVersion());
        }
    }

    /** Reads the upgrade server's answer and starts a DownloadModuleTask when a new version is offered. */
    public static final class UpdateInfoCallback
    implements HttpClient.Callback {
        final UpgradeManager manager;
        final SharedPreferences.Editor editor;
        final String filePath;
        final long nowTime;

        /**
         * nowTime and editor are passed on to DownloadModuleTask, so last_request after an update
         * carries the time the request was made, not the time the download finished.
         */
        public UpdateInfoCallback(UpgradeManager manager, long nowTime, String filePath, SharedPreferences.Editor editor) {
            this.manager = manager;
            this.nowTime = nowTime;
            this.filePath = filePath;
            this.editor = editor;
        }

        @Override
        public final void onSuccess(byte[] data) {
            try {
                // The reply is decoded as UTF-8 JSON and its "data" object fills VersionConfig; a
                // decoding or parsing error lands in the catch below.
                String response = new String(data, "utf-8");
                if (SdkConstants.forceUpgrade) {
                    Logger.log("UpgradeManager", "parseUpdateInfo: " + response);
                }
                JSONObject json = new JSONObject(response);
                VersionConfig versionConfig = new VersionConfig(json.optJSONObject("data"));
                // When an update is offered last_request is not written here; only a successful
                // DownloadModuleTask writes it, so a failed download leaves the old request time.
                if (versionConfig.isUpdate()) {
                    LogReporter.logEvent("request_success", "", 1, "request success update.", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + versionConfig.getVersionName(), versionConfig.getEngineVersion());
                    String downloadUrl = versionConfig.getDownloadUrl();
                    // An update without a download url reports request_fail with 4008 and starts
                    // no download.
                    if (StringUtil2.isNotEmpty(downloadUrl)) {
                        ThreadManager.execute(new DownloadModuleTask(this.manager, versionConfig, downloadUrl, this.filePath, this.editor, this.nowTime));
                        return;
                    }
                    if (SdkConstants.forceUpgrade) {
                        Logger.log("UpgradeManager", " download url empty");
                    }
                    LogReporter.logEvent("request_fail", "", 4008, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + versionConfig.getVersionName(), versionConfig.getEngineVersion());
                    return;
                }
                // No update offered: last_request is stamped with the request time and the outcome
                // is logged as request_fail with code 2.
                this.editor.putLong("last_request", this.nowTime).apply();
                LogReporter.logEvent("request_fail", "", 2, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + versionConfig.getVersionName(), versionConfig.getEngineVersion());
                return;
            }
            catch (Exception exception) {
                // Any exception while decoding or parsing is reported as 4002 with the exception
                // message, and no version fields are known to include.
                LogReporter.logEvent("request_fail", "", 4002, exception.getMessage(), "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                if (SdkConstants.forceUpgrade) {
                    Logger.log("UpgradeManager", " update fail cause some exception.");
                    return;
                }
                return;
            }
        }

        @Override
        public final void onError(int code, String message) {
            if (SdkConstants.forceUpgrade) {
                Logger.log("UpgradeManager", " update fail code is " + code);
            }
            // Error codes map to report codes: -1 to 4001, -2 to 4004, -3 to 4005, -4 to 4006, any
            // other to 4003. Code -5 has an empty case, leaves the switch and reaches the final
            // call with 4007.
            switch (code) {
                default: {
                    LogReporter.logEvent("request_fail", "", 4003, message, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                    return;
                }
                case -1: {
                    LogReporter.logEvent("request_fail", "", 4001, message, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                    return;
                }
                case -2: {
                    LogReporter.logEvent("request_fail", "", 4004, message, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                    return;
                }
                case -3: {
                    LogReporter.logEvent("request_fail", "", 4005, message, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                    return;
                }
                case -4: {
                    LogReporter.logEvent("request_fail", "", 4006, message, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                    return;
                }
                case -5: 
            }
            LogReporter.logEvent("request_fail", "", 4007, message, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
        }
    }

}
