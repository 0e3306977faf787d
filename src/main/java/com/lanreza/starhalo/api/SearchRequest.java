/*
 * Builds a search query for a keyword and page, with a fixed page size of 10, the debug flag, and
 * each optional filter added only when set. The response is a SearchDataEntity in the common
 * wrapper. This class does not override shouldDecrypt.
 */
package com.lanreza.starhalo.api;

import android.text.TextUtils;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.SearchDataEntity;

import java.util.Map;

public class SearchRequest extends DataRequest<BaseRequestEntity<SearchDataEntity>> {

    private SearchRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<SearchDataEntity>> builder) {
        super(builder);
    }

    public static SearchRequest create(String key, int page, int type, String typeShowed, String itemId, String tagHash,
                                          NetworkRequest2.ResponseCallback<BaseRequestEntity<SearchDataEntity>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<SearchDataEntity>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/search/query");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);

        Map<String, String> params = RequestParams.getSharedParams();
        params.put("keyword", key);
        params.put("page", String.valueOf(page));
        // The key here is "pagesize", not the "page_size" used by the post-list requests, so the
        // two cannot share parameter code without care.
        params.put("pagesize", "10");
        // The type filter is sent only when positive, e.g. type 2 sends "stype"="2". A type of 0
        // or a negative value omits "stype" entirely.
        if (type > 0) {
            params.put("stype", String.valueOf(type));
        }
        // Item id, tag hash and the shown-type string are each optional and are omitted when null
        // or empty.
        if (!TextUtils.isEmpty(itemId)) {
            params.put("item_id", itemId);
        }
        if (!TextUtils.isEmpty(tagHash)) {
            params.put("tag_hash", tagHash);
        }
        if (!TextUtils.isEmpty(typeShowed)) {
            params.put("stype_showed", typeShowed);
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new SearchRequest(builder);
    }

}
