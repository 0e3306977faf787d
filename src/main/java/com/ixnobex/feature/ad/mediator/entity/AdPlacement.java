package com.ixnobex.feature.ad.mediator.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad placement of the mediation config: its id, ad format and the requests tried in order.
 */
public class AdPlacement implements Cloneable {

    private String id;
    private String format;
    private List<AdRequest> adRequests = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getFormat() {
        return format;
    }

    public List<AdRequest> getAdRequests() {
        return adRequests;
    }

    @Override
    public AdPlacement clone() {
        try {
            AdPlacement copy = (AdPlacement) super.clone();
            copy.adRequests = adRequests == null ? new ArrayList<>() : new ArrayList<>(adRequests);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
