/*
 * Retrofit service for the placement list: one form-encoded POST whose full address comes from the
 * @Url argument and whose fields come from the map. It answers with a
 * BaseRequestEntity<PlacementListEntity>.
 */
package com.ixnobex.feature.ad.mediator.impl;

import com.ixnobex.feature.ad.mediator.entity.PlacementListEntity;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * adserver/mediation/get 接口
 */
public interface PlacementApi {

    @FormUrlEncoded
    @POST
    Call<BaseRequestEntity<PlacementListEntity>> fetchPlacements(
            @Url String url,
            @FieldMap Map<String, String> infoMaps);
}
