/*
 * Native variant of the UC multi adapter: it swaps in a type-1 loader after the parent
 * constructor, sends ad_type 1 in ORTB mode, and otherwise builds a scene-less ad request instead
 * of the parent's device request, with the adn count taken for type 1.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;

import org.json.JSONArray;

public class UcNativeAdn extends UcMultiAdn {

    private static final String TAG3 = "UcNativeAdn";

    public UcNativeAdn(AdnSettings adnSettings, AdTask slotInfo) {
        super(adnSettings, slotInfo);
        // Replaces the type-3 loader that the parent constructor just created.
        adLoader = new UcAdLoader(1, this, slotInfo.context, this);
    }

    @Override
    protected final AdRequest2 reportPriceResult(int adMode) {
        HttpRequestBuilder request;
        if (slotInfo.context.getListener().useOrtbRequest()) {
            request = UcStandardRequestBuilder.build(adnInfo, slotInfo.context, 1);
        } else {
            JSONArray historyAdnList = slotInfo.context.getCache().toJson();
            request = StandardRequestBuilder.buildAdRequest(adnInfo, startPriceRequest(), notifyPriceCallBack(), historyAdnList, reportPriceRequest(), slotInfo);
            request.emptyScene = true;
        }
        AdRequest2.AdRequestBuilder builder = new AdRequest2.AdRequestBuilder();
        builder.request = request;
        builder.slotKey = getSlotKey();
        builder.useCache = startPriceTimeout();
        builder.placement = adnInfo.getPlacementId();
        builder.adMode = adMode;
        return builder.build();
    }

    @Override
    protected final int notifyPriceCallBack() {
        return adConfig.getAdnCount(1);
    }
}
