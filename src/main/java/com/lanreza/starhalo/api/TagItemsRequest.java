/*
 * Builds paged requests for the items under a tag in three orderings (trending, recent and
 * featured), each with its own endpoint. The three factories differ only in the path. Each sends
 * the tag value, topic language, cursor, page and a fixed size of 10, plus the shared parameters
 * and debug flag, with no caching. Results arrive as a MixFollowResultEntity rather than in the
 * common response wrapper.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.MixFollowResultEntity;

import java.util.Map;

public class TagItemsRequest extends DataRequest<MixFollowResultEntity> {

    public TagItemsRequest(ParamsRequest.RequestBuilder2<MixFollowResultEntity> builder) {
        super(builder);
    }

    public static TagItemsRequest getTrendingItems(String tagName, String lang, int page, String cursor,
                                              NetworkRequest2.ResponseCallback<MixFollowResultEntity> callback) {
        ParamsRequest.RequestBuilder2<MixFollowResultEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/trending_items_by_page");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        // The tagName argument is sent under the key tag_hashs. TopicHomeRequest sends the same
        // kind of value under taghash instead.
        params.put("tag_hashs", tagName);
        params.put("topic_language", lang);
        // Cursor and page are sent together on each call. The page becomes decimal text, e.g. 2
        // gives "page"="2", and the page size uses the key size rather than page_size.
        params.put("cursor", cursor);
        params.put("page", String.valueOf(page));
        params.put("size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new TagItemsRequest(builder);
    }

    public static TagItemsRequest getRecentItems(String tagName, String lang, int page, String cursor,
                                              NetworkRequest2.ResponseCallback<MixFollowResultEntity> callback) {
        ParamsRequest.RequestBuilder2<MixFollowResultEntity> builder = new ParamsRequest.RequestBuilder2<>();
        // The recent ordering sends the same parameters as the trending ordering; only the path
        // differs.
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/recent_items_by_page");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("tag_hashs", tagName);
        params.put("topic_language", lang);
        params.put("cursor", cursor);
        params.put("page", String.valueOf(page));
        params.put("size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new TagItemsRequest(builder);
    }

    public static TagItemsRequest getFeaturedItems(String tagName, String lang, int page, String cursor,
                                              NetworkRequest2.ResponseCallback<MixFollowResultEntity> callback) {
        ParamsRequest.RequestBuilder2<MixFollowResultEntity> builder = new ParamsRequest.RequestBuilder2<>();
        // The featured ordering also sends the same parameters. Because the three factories are
        // copies, a parameter change in one usually has to be repeated in the other two.
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/featured_items_by_page");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("tag_hashs", tagName);
        params.put("topic_language", lang);
        params.put("cursor", cursor);
        params.put("page", String.valueOf(page));
        params.put("size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new TagItemsRequest(builder);
    }
}
