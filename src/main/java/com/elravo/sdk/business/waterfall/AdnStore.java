/*
 * Keeps the ad network adapters by placement, with add, remove and lookup operations, a placement
 * expiry check and a JSON export.
 */
package com.elravo.sdk.business.waterfall;

import com.elravo.sdk.business.adapter.BaseAdAdapter;

import java.util.List;

import org.json.JSONArray;

public interface AdnStore {
    void addAdn(BaseAdAdapter adn);

    boolean removeAdn(BaseAdAdapter adn);

    boolean containsAdn(BaseAdAdapter adn);

    boolean removeByPlacement(String placementId);

    List<BaseAdAdapter> listAdns(String placementId);

    JSONArray toJson();

    BaseAdAdapter getAdn(String key);

    boolean isExpired(String placementId);
}
