package com.elravo.adn.ucads.report;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class UpgradeManager$1
implements Runnable {
    final UpgradeManager this$0;
    final String val$filePath;
    final long val$nowTime;
    final SharedPreferences val$sp;

    public UpgradeManager$1(UpgradeManager upgradeManager, String string, SharedPreferences sharedPreferences, long l) {
        this.this$0 = upgradeManager;
        this.val$filePath = string;
        this.val$sp = sharedPreferences;
        this.val$nowTime = l;
    }

    @Override
    public final void run() {
        if (SdkConstants.forceUpgrade) {
            Logger.log("UpgradeManager", "copy from asset begin to the path:" + this.val$filePath);
        }
        String filePath = this.val$filePath;
        AssetManager assetManager = BusinessContext.getAppContext().getAssets();
        String string = "";
        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // free space on the data partition
            File dataDirectory = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDirectory.getPath());
            long blockSize;
            long availableBlocks;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
            long l = blockSize * availableBlocks;
            inputStream = assetManager.open(string);
            if (inputStream.available() > l) {
                if (SdkConstants.forceUpgrade) {
                    Logger.log("UpgradeManager", " left size not enough");
                }
                return;
            }
            outputStream = FileCache.openOutputStream(filePath);
            byte[] byArray = new byte[16384];
            int n2;
            while ((n2 = inputStream.read(byArray)) != -1) {
                outputStream.write(byArray, 0, n2);
                byteArrayOutputStream2.write(byArray, 0, n2);
            }
            outputStream.flush();
            SharedPreferences.Editor editor = this.val$sp.edit();
            editor.putString("module_vc", SdkConstants.apiVersionName);
            this.this$0.moduleVersion = SdkConstants.apiVersionName;
            editor.putLong("last_request", this.val$nowTime);
            String string2 = FileCache.md5Hex(byteArrayOutputStream2.toByteArray());
            if (StringUtil2.isNotEmpty(string2)) {
                editor.putString("module_md5", string2);
            }
            editor.apply();
            if (SdkConstants.forceUpgrade) {
                Logger.log("UpgradeManager", "copy from asset finish! path:" + this.val$filePath + "" + this.this$0.moduleVersion + "" + string2);
            }
        }
        catch (Exception exception) {
            // a failed copy is ignored; the streams are closed below
        }
        finally {
            try {
                byteArrayOutputStream2.close();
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
