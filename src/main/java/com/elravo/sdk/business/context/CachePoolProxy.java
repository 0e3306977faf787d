/*
 * Forwards every AdnStore call, argument and result unchanged, to the cache store of the context
 * it was built with.
 */
package com.elravo.sdk.business.context;

import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.waterfall.AdnStore;

import java.util.List;

import org.json.JSONArray;

public final class CachePoolProxy implements AdnStore {

    private AdnStore delegate;

    /**
     * The store is read once here, so a later change to that context's cache field is not seen
     * through this proxy.
     */
    public CachePoolProxy(BusinessContext context) {
        delegate = context.getCache();
    }

    @Override
    public BaseAdAdapter getAdn(String slotKey) {
        return delegate.getAdn(slotKey);
    }

    @Override
    public void addAdn(BaseAdAdapter adn) {
        delegate.addAdn(adn);
    }

    @Override
    public boolean removeAdn(BaseAdAdapter adn) {
        return delegate.removeAdn(adn);
    }

    @Override
    public JSONArray toJson() {
        return delegate.toJson();
    }

    @Override
    public boolean containsAdn(BaseAdAdapter adn) {
        return delegate.containsAdn(adn);
    }

    @Override
    public boolean isExpired(String slotKey) {
        return delegate.isExpired(slotKey);
    }

    @Override
    public List<BaseAdAdapter> listAdns(String slotKey) {
        return delegate.listAdns(slotKey);
    }

    @Override
    public boolean removeByPlacement(String slotKey) {
        return delegate.removeByPlacement(slotKey);
    }
}
