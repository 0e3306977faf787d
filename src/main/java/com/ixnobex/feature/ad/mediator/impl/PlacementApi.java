package com.ixnobex.feature.ad.mediator.impl;

import com.ixnobex.feature.ad.mediator.entity.PlacementListEntity;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.b.d;
import retrofit2.b.e;
import retrofit2.b.o;
import retrofit2.b.y;

/**
 * adserver/mediation/get 接口
 */
public interface PlacementApi {

    /**
     * Called from PlacementManager.fetchConfig with the chosen full config URL and a parameter
     * map, which is empty there.
     */
    @e
    @o
    Call<BaseRequestEntity<PlacementListEntity>> fetchPlacements(
            @y String url,
            @d Map<String, String> infoMaps);
}
