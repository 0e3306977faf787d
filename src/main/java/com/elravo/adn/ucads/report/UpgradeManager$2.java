package com.elravo.adn.ucads.report;

import android.content.SharedPreferences;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import java.util.HashMap;
import java.util.Map;

public final class UpgradeManager$2
implements Runnable {
    final UpgradeManager this$0;
    final HttpClient.Callback val$callback;
    final BusinessContext val$context;
    final String val$filePath;
    final String val$moduleVersion;
    final SharedPreferences val$sp;
    final String val$url;

    public UpgradeManager$2(UpgradeManager upgradeManager, SharedPreferences sharedPreferences, String string, String string2, BusinessContext businessContext, String string3, HttpClient.Callback callback) {
        this.this$0 = upgradeManager;
        this.val$sp = sharedPreferences;
        this.val$filePath = string;
        this.val$moduleVersion = string2;
        this.val$context = businessContext;
        this.val$url = string3;
        this.val$callback = callback;
    }

    @Override
    public final void run() {
        String string2 = this.val$sp.getString("module_md5", "");
        SharedPreferences.Editor editor = this.val$sp.edit();
        if (StringUtil2.isEmpty(string2)) {
            String string3 = FileCache.md5Hex(FileCache.readFileBytes(this.val$filePath));
            if (StringUtil2.isEmpty(string3)) {
                if (SdkConstants.forceUpgrade) {
                    Logger.log("UpgradeManager", " generate md5 fail");
                    return;
                }
                return;
            }
            editor.putString("module_md5", string3).apply();
            string2 = string3;
        }
        Map<String, String> hashMap = new HashMap<String, String>(2);
        hashMap.put("module_md5", string2);
        hashMap.put("module_vc", this.val$moduleVersion);
        RequestSender.send(this.val$context, "", SdkConstants.libVersionName, SdkConstants.minSdkVersionCode, this.val$url, "", hashMap, this.val$callback);
    }
}
