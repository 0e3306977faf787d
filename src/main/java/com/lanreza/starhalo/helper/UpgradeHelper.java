/*
 * Asks the server for upgrade information and shows an UpgradeDialog when the answer qualifies. A
 * dialog needs a successful response with a non-empty url and version, a live activity and no
 * dialog already showing. It also needs either a forced upgrade or enough time since the last
 * dialog was shown. showUpgradeDialog stores the time it shows the dialog in preferences, and the
 * next check reads that time.
 */
package com.lanreza.starhalo.helper;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.api.DeviceUpdateRequest;
import com.lanreza.starhalo.entity.UpgradeEntity;
import com.lanreza.starhalo.ui.dialog.UpgradeDialog;
import com.lanreza.starhalo.utils.SpUtils;

public class UpgradeHelper {

    public static void checkUpgrade(Activity activity, FragmentManager fragmentManager, String status) {

        DeviceUpdateRequest.create(new NetworkRequest2.ResponseCallback<BaseRequestEntity<UpgradeEntity>>() {
            @Override
            public void onSuccess(BaseRequestEntity<UpgradeEntity> response, Object extra, boolean fromCache) {
                if (response != null && response.isSuccess()) {
                    UpgradeEntity upgradeEntity = response.getData();
                    if (upgradeEntity != null) {
                        // Milliseconds since the epoch, written by showUpgradeDialog.
                        long showTime = SpUtils.getLong("key_show_upgrade_dialog_time");
                        // The interval is in seconds; zero or a negative value falls back to 8 *
                        // 3600 = 28800 s, so the dialog returns only after more than 28,800,000
                        // ms.
                        if (upgradeEntity.getInterval() <= 0) {
                            upgradeEntity.setInterval(8 * 3600);
                        }
                        // Forced upgrades skip the wait: with an interval of 3600 and the last
                        // dialog 30 minutes ago, 1,800,000 ms is not above 3,600,000, so only a
                        // forced upgrade shows.
                        if (upgradeEntity.isIsforce() || System.currentTimeMillis() - showTime > upgradeEntity.getInterval() * 1000) {
                            if ((!TextUtils.isEmpty(upgradeEntity.getUrl()) && (!TextUtils.isEmpty(upgradeEntity.getVer())))) {
                                if (activity != null && !activity.isFinishing() && !UpgradeDialog.showing) {
                                    showUpgradeDialog(activity, fragmentManager, status, upgradeEntity);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e, Object extra) {
                // Errors are only logged; no dialog is shown and the stored time does not change.
                Logger.logError("UpgradeHelper", e.getMessage());
            }
        }).execute();
    }

    public static void showUpgradeDialog(Activity activity, FragmentManager fragmentManager, String status, UpgradeEntity upgradeEntity) {
        // Saving the time after show() starts the next interval from now.
        UpgradeDialog.newInstance(status, upgradeEntity).show(fragmentManager, "");
        SpUtils.putLong("key_show_upgrade_dialog_time", System.currentTimeMillis());
    }

}
