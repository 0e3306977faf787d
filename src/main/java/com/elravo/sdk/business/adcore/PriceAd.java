/*
 * Bidding contract between an ad and its auction: fetch a price through a listener, read the price
 * and status, report the bid outcome, then load.
 */
package com.elravo.sdk.business.adcore;

import com.elravo.sdk.business.bidding.PriceListener;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.request.AdnSettings;

public interface PriceAd {

    public AdnSettings getAdnInfo();

    public PriceInfo getPriceInfo();

    public void fetchPrice(PriceListener callback);

    public void notifyBid(boolean price);

    public void loadAd(LoadCallback callback);

    public int getStatus();

    public double getPrice();
}
