package com.elravo.adn.ucads.report;

import android.content.SharedPreferences;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import org.json.JSONObject;

public final class UpgradeManager$4
implements HttpClient.Callback {
    final UpgradeManager this$0;
    final SharedPreferences.Editor val$editor;
    final String val$filePath;
    final long val$nowTime;

    public UpgradeManager$4(UpgradeManager upgradeManager, long l, String string, SharedPreferences.Editor editor) {
        this.this$0 = upgradeManager;
        this.val$nowTime = l;
        this.val$filePath = string;
        this.val$editor = editor;
    }

    @Override
    public final void onSuccess(byte[] byArray) {
        try {
            String string = new String(byArray, "utf-8");
            if (SdkConstants.forceUpgrade) {
                Logger.log("UpgradeManager", "parseUpdateInfo: " + string);
            }
            JSONObject jSONObject = new JSONObject(string);
            VersionConfig versionConfig = new VersionConfig(jSONObject.optJSONObject("data"));
            if (versionConfig.isUpdate()) {
                LogReporter.logEvent("request_success", "", 1, "request success update.", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + versionConfig.getVersionName(), versionConfig.getEngineVersion());
                String string2 = versionConfig.getDownloadUrl();
                if (StringUtil2.isNotEmpty(string2)) {
                    ThreadManager.execute2(new UpgradeManager$3(this.this$0, versionConfig, string2, this.val$filePath, this.val$editor, this.val$nowTime));
                    return;
                }
                if (SdkConstants.forceUpgrade) {
                    Logger.log("UpgradeManager", " download url empty");
                }
                LogReporter.logEvent("request_fail", "", 4008, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + versionConfig.getVersionName(), versionConfig.getEngineVersion());
                return;
            }
            this.val$editor.putLong("last_request", this.val$nowTime).apply();
            LogReporter.logEvent("request_fail", "", 2, "", "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "" + versionConfig.getVersionName(), versionConfig.getEngineVersion());
            return;
        }
        catch (Exception exception) {
            LogReporter.logEvent("request_fail", "", 4002, exception.getMessage(), "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
            if (SdkConstants.forceUpgrade) {
                Logger.log("UpgradeManager", " update fail cause some exception.");
                return;
            }
            return;
        }
    }

    @Override
    public final void onError(int n, String string) {
        if (SdkConstants.forceUpgrade) {
            Logger.log("UpgradeManager", " update fail code is " + n);
        }
        switch (n) {
            default: {
                LogReporter.logEvent("request_fail", "", 4003, string, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                return;
            }
            case -1: {
                LogReporter.logEvent("request_fail", "", 4001, string, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                return;
            }
            case -2: {
                LogReporter.logEvent("request_fail", "", 4004, string, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                return;
            }
            case -3: {
                LogReporter.logEvent("request_fail", "", 4005, string, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                return;
            }
            case -4: {
                LogReporter.logEvent("request_fail", "", 4006, string, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
                return;
            }
            case -5: 
        }
        LogReporter.logEvent("request_fail", "", 4007, string, "" + SdkConstants.minSdkVersionCode, SdkConstants.libVersionName, "", "");
    }
}
