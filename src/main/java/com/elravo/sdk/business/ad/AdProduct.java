/*
 * Pairs one network's AdnSettings with a TypedBag of values stored under fixed integer keys.
 * putExtra writes into the bag, and each getter reads one key through TypedBag.get with a fallback
 * value. The fallbacks are empty strings, -1 for numbers, false for flags, null for lists and
 * material, and USD for currency. BaseAdAdapter reads these values for expiry, readiness and event
 * reporting.
 */
package com.elravo.sdk.business.ad;

import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.TypedBag;

import java.util.List;

public final class AdProduct {
    /**
     * Public, so BaseAdAdapter can read keys such as 1008 directly without a getter.
     */
    public final TypedBag extras = new TypedBag();
    public final AdnSettings product;

    public AdProduct(AdnSettings adnSettings) {
        product = adnSettings;
    }

    public final void putExtra(int i, Object obj) {
        extras.put(i, obj);
    }

    private String getIsJsTagValue() {
        return extras.get(504, "");
    }

    public final String getTitle() {
        return extras.get(100, "");
    }

    public final String getIdeaId() {
        return extras.get(110, "");
    }

    public final String getSearchId() {
        return extras.get(112, "");
    }

    public final String getProductKey() {
        return extras.get(111, "");
    }

    public final String getLabel() {
        return extras.get(528, "");
    }

    public final String getDescription() {
        return extras.get(101, "");
    }

    public final String getTargetUrl() {
        return extras.get(102, "");
    }

    /**
     * Returns -1.0 when no price is stored, so a stored 0 is still told apart from an unset price.
     */
    public final double getPrice() {
        return extras.get(105, Double.valueOf(-1.0d)).doubleValue();
    }

    public final AdWrapper.AdSize2 getMaterial() {
        return extras.get(201, null);
    }

    /**
     * BaseAdAdapter.isExpired subtracts this from the current time, so the -1 fallback makes an ad
     * without a timestamp look older than any duration.
     */
    public final long getAssetReceiveTimestamp() {
        return extras.get(1005, Long.valueOf(-1)).longValue();
    }

    public final boolean isValid() {
        return extras.get(1006, false).booleanValue();
    }

    public final boolean isReady() {
        return extras.get(526, false).booleanValue();
    }

    /**
     * True only when the stored value equals 1; an absent key (fallback -1) or any other number
     * gives false.
     */
    public final boolean isSuccessful() {
        return extras.get(401, Integer.valueOf(-1)).intValue() == 1;
    }

    public final List<AdWrapper.AdSize2> getImages() {
        return extras.get(301, null);
    }

    /**
     * Unlike the other numeric getters, this checks the type first, so a non-Integer value under
     * the key yields -1 instead of a ClassCastException.
     */
    public final int getAdnNodeType() {
        Object obj = extras.get(113, null);
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return -1;
    }

    public final int getPriority() {
        return extras.get(114, Integer.valueOf(-1)).intValue();
    }

    public final String getPlacementId() {
        return extras.get(115, "");
    }

    public final String getSourceName() {
        return extras.get(116, "");
    }

    public final String getCurrency() {
        return extras.get(108, "USD");
    }

    public final int getAdnId() {
        return extras.get(117, Integer.valueOf(-1)).intValue();
    }

    public final int getAdType() {
        return extras.get(118, Integer.valueOf(-1)).intValue();
    }

    /**
     * BaseAdAdapter.getCacheDuration uses this value only when it is positive; the -1 fallback
     * sends it to the per-network setting.
     */
    public final long getExpireTime() {
        return extras.get(119, Long.valueOf(-1)).longValue();
    }

    /**
     * Key 505 has no getter, so it is read inline here; the private JS tag reader is used only by
     * this method.
     */
    public final String toString() {
        return "AdnProduct:" + "getIsJsTagValue:" + getIsJsTagValue() + " getDeepLink:" + ((String) extras.get(505, "")) + " getTitle:" + getTitle() + " getDescription:" + getDescription();
    }
}
