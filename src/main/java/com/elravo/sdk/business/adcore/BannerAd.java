package com.elravo.sdk.business.adcore;

import android.view.View;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adapter.SimpleAdAdapter;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;

/**
 * A banner adn: the network's banner view (view()), wrapped in a SimpleAdAdapter once loaded.
 */
public abstract class BannerAd extends BaseAd implements AdLifecycle {

    protected BannerAd(AdnSettings adnInfo, AdTask slotInfo) {
        super(adnInfo, slotInfo);
    }

    /** Same as ShowableAd.buildProduct, with a SimpleAdAdapter. */
    public final void buildProduct() {
        AdProduct adProduct = createBaseAdnProduct();
        adAdapter = new SimpleAdAdapter(adProduct, this, slotInfo);
        adAdapterList.add(adAdapter);
        onAdReceive();
    }

    /** The banner view, or null before the load. */
    public abstract View view();

    @Override
    public void showFromSdk() {
    }
}
