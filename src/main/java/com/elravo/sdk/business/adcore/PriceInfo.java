/*
 * Holds one bid price with its currency and optional bid identifiers, filled in by the
 * constructors and public fields. getCurrency falls back to USD when the stored currency is empty.
 */
package com.elravo.sdk.business.adcore;

import com.elravo.sdk.util2.StringUtil2;

public final class PriceInfo {

    public int rank;
    public String bidId;
    public String bidToken;
    private String currency;
    public String extra;
    public double price = -1;
    public String requestId;
    /**
     * -1 means no level; BaseAd.notifyBid forwards it as is.
     */
    public int priceLevel = -1;
    public String token;
    public int sortOrder;
    public String bidCode;

    public PriceInfo(double price, String currency) {
        this.price = price;
        this.currency = currency;
    }

    /**
     * Same as the two-argument form, and also keeps the bid id and token.
     */
    public PriceInfo(double price, String currency, String bidId, String bidToken) {
        this.price = price;
        this.currency = currency;
        this.bidId = bidId;
        this.bidToken = bidToken;
    }

    public final String getCurrency() {
        if (StringUtil2.isEmpty(currency)) {
            return "USD";
        }
        return currency;
    }
}
