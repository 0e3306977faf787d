package com.ixnobex.feature.ad.mediator.entity;

import java.util.List;

/**
 * The mediation config served by adserver/mediation/get: a version code and the placements.
 */
public class PlacementListEntity {

    private String versioncode;
    private List<AdPlacement> adPlacements;

    public String getVersioncode() {
        return versioncode;
    }

    public List<AdPlacement> getAdPlacements() {
        return adPlacements;
    }
}
