/*
 * Banner variant of the UC multi adapter: it swaps in a type-2 loader after the parent constructor
 * and builds banner requests, either the ORTB body with ad_type 2 or a scene-less standard request
 * built from the slot task.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;

public class UcBannerAdn extends UcMultiAdn {

    private static final String TAG2 = "UcBannerAdn";

    public UcBannerAdn(AdnSettings adnSettings, AdTask slotInfo) {
        super(adnSettings, slotInfo);
        // Replaces the type-3 loader that the parent constructor just created, so every later load
        // goes through the banner loader.
        adLoader = new UcAdLoader(2, this, slotInfo.context, this);
    }

    @Override
    protected final AdRequest2 reportPriceResult(int adMode) {
        HttpRequestBuilder request;
        if (slotInfo.context.getListener().useOrtbRequest()) {
            request = UcStandardRequestBuilder.build(adnInfo, slotInfo.context, 2);
        } else {
            //非极速无场景请求
            request = StandardRequestBuilder.buildRequest(adnInfo, slotInfo);
            request.emptyScene = true;
        }
        AdRequest2.AdRequestBuilder builder = new AdRequest2.AdRequestBuilder();
        builder.request = request;
        builder.slotKey = getSlotKey();
        builder.adMode = adMode;
        builder.placement = adnInfo.getPlacementId();
        return builder.build();
    }
}
