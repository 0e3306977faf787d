package com.elravo.adn.ucads.report;

import android.content.SharedPreferences;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.FileDownloader;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import java.io.File;

final class UpgradeManager$3
implements Runnable {
    final UpgradeManager this$0;
    final SharedPreferences.Editor val$editor;
    final String val$filePath;
    final long val$nowTime;
    final VersionConfig val$vo;
    final String val$url;

    UpgradeManager$3(UpgradeManager upgradeManager, VersionConfig versionConfig, String string, String string2, SharedPreferences.Editor editor, long l) {
        this.this$0 = upgradeManager;
        this.val$vo = versionConfig;
        this.val$url = string;
        this.val$filePath = string2;
        this.val$editor = editor;
        this.val$nowTime = l;
    }

    @Override
    public final void run() {
        LogReporter.logEvent("down_start", "", 0, "request success update.", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.val$vo.getVersionName(), this.val$vo.getEngineVersion());
        if (FileDownloader.download(this.val$url, this.val$filePath + "", -1L)) {
            String string = FileCache.md5Hex(FileCache.readFileBytes(this.val$filePath + ""));
            if (StringUtil2.isNotEmpty(this.val$vo.getMd5()) && this.val$vo.getMd5().equals(string)) {
                File file = new File(this.val$filePath);
                if (file.exists()) {
                    file.delete();
                }
                File file2 = new File(this.val$filePath + "");
                if (!file2.renameTo(file)) {
                    if (SdkConstants.forceUpgrade) {
                        Logger.log("UpgradeManager", " download ok. but can't rename jsfile, result is fail...");
                    }
                    LogReporter.logEvent("down_fail", "", 5004, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.val$vo.getVersionName(), this.val$vo.getEngineVersion());
                    return;
                }
                this.val$editor.putString("module_vc", this.val$vo.getVersionName());
                this.this$0.moduleVersion = this.val$vo.getVersionName();
                this.val$editor.putString("module_md5", string);
                this.val$editor.putLong("last_request", this.val$nowTime).apply();
                if (SdkConstants.forceUpgrade) {
                    Logger.log("UpgradeManager", " update ok, and version is " + this.this$0.moduleVersion + "" + string);
                }
                LogReporter.logEvent("down_success", "", 0, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.val$vo.getVersionName(), this.val$vo.getEngineVersion());
                return;
            }
            if (SdkConstants.forceUpgrade) {
                Logger.log("UpgradeManager", " downloaded file's md5 not equals server given.");
            }
            LogReporter.logEvent("down_fail", "", 5005, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.val$vo.getVersionName(), this.val$vo.getEngineVersion());
            return;
        }
        if (SdkConstants.forceUpgrade) {
            Logger.log("UpgradeManager", " download js fail");
        }
        LogReporter.logEvent("down_fail", "", 5001, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + this.val$vo.getVersionName(), this.val$vo.getEngineVersion());
    }
}
