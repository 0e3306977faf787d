/*
 * Starts a load for every non-null adn in its list at once, each reporting to this task. Each
 * success or failure is forwarded to the callback on its own, not once per node. Adns the factory
 * cannot create are logged and skipped without any failure report.
 */
package com.elravo.sdk.business.bidding2;

import com.elravo.sdk.business.adcore.AdnAdFactory;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.util2.Logger;

import java.util.List;

public final class ParallelFetchTask extends AdnFetchTask {

    public ParallelFetchTask(AdTask slot, FetchCallback callback, List<AdnSettings> ads) {
        super(-1, slot, callback, ads);
    }

    @Override
    public final void fetch() {
        for (AdnSettings adnSettings: ads) {
            if (adnSettings != null) {
                PriceAd priceAd = AdnAdFactory.createAdn(adnSettings, slot);
                if (priceAd == null) {
                    Logger.format("create adn failed", new Object[0]);
                    continue;
                }
                priceAd.loadAd(this);
            }
        }
    }
}
