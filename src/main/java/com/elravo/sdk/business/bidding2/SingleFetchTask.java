/*
 * Loads only the first adn in its list, through a PriceAd from AdnAdFactory with this task as the
 * load callback; any further entries in the list are not used.
 */
package com.elravo.sdk.business.bidding2;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.AdnAdFactory;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;

import java.util.List;

public final class SingleFetchTask extends AdnFetchTask {

    public SingleFetchTask(int priority, AdTask slot, FetchCallback callback, List<AdnSettings> ads) {
        super(priority, slot, callback, ads);
    }

    @Override
    public final void fetch() {
        String[] logParams = {"fetch ad", "adn size:" + ads.size()};
        // A null first entry returns without reporting anything, so the request then ends only
        // through the waterfall's overall timeout.
        AdnSettings adnSettings = ads.get(0);
        if (adnSettings == null) {
            return;
        }
        PriceAd priceAd = AdnAdFactory.createAdn(adnSettings, slot);
        if (priceAd == null) {
            (new String[1])[0] = "create adn failed";
            // Fails the node, so the waterfall moves on instead of waiting for its timeout.
            onLoadFail(slot, null, AdError2.ADAPTER_ERROR);
            return;
        }
        String[] loadLogParams = {"load ad", "adn name:" + priceAd.getAdnInfo().getAdnName(), "ad type:" + priceAd.getAdnInfo().getPlacementName()};
        priceAd.loadAd(this);
    }
}
