/*
 * Builds requests that report a user action on an item: like, dislike, share, click, download, and
 * adding to the collection. Five factories put a caller-supplied segment into the path with
 * String.format and send item_id, author_id and referer, with like also sending cancel; collect
 * uses a fixed path and sends only item_id. Every factory configures the builder the same way,
 * with method code 2, no caching and a no-cache control, and the response entity's data type is
 * Void.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;

import java.util.Map;

/**
 * 喜欢，不喜欢，分享，点击，下载，收藏接口请求
 */
public class InteractionRequest extends DataRequest<BaseRequestEntity<Void>> {

    /**
     * Public, unlike the private constructors of the block and follow requests, so callers can
     * also wrap a builder of their own.
     */
    public InteractionRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<Void>> request) {
        super(request);
    }


    /**
     * cancel is turned into text with cancel + "", e.g. 1 becomes "1"; the factory does not
     * restrict it to any range.
     */
    public static InteractionRequest like(final String itemId, int cancel, final String authorId, final String referer, String from, NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>> success) {
        // from fills the %s, e.g. "video" gives "/api/api/video/like"; a null from gives
        // "/api/api/null/like", since String.format prints null as "null".
        String url = String.format("/api/api/%s/like", from);
        ParamsRequest.RequestBuilder2<BaseRequestEntity<Void>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(url);
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        allParams.put("item_id", itemId);
        allParams.put("cancel", cancel + "");
        allParams.put("author_id", authorId);
        allParams.put("referer", referer);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new InteractionRequest(builder);
    }

    /**
     * Same parameters as like minus cancel; the action is told apart only by the dislike path
     * segment.
     */
    public static InteractionRequest dislike(final String itemId, final String authorId, final String referer, String from, NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>> success) {
        String url = String.format("/api/api/%s/dislike", from);
        ParamsRequest.RequestBuilder2<BaseRequestEntity<Void>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(url);
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        allParams.put("item_id", itemId);
        allParams.put("author_id", authorId);
        allParams.put("referer", referer);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new InteractionRequest(builder);
    }

    /**
     * Same shape as dislike, click and download, differing only in the last path segment, so
     * changing the common parameter set means editing each of the format-based factories.
     */
    public static InteractionRequest share(final String itemId, final String authorId, final String referer, String from, NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>> success) {
        String url = String.format("/api/api/%s/share", from);
        ParamsRequest.RequestBuilder2<BaseRequestEntity<Void>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(url);
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        allParams.put("item_id", itemId);
        allParams.put("author_id", authorId);
        allParams.put("referer", referer);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new InteractionRequest(builder);
    }

    /**
     * Sends the same three item parameters as share; only the click segment of the path differs.
     */
    public static InteractionRequest click(final String itemId, final String authorId, final String referer, String from, NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>> success) {
        String url = String.format("/api/api/%s/click", from);
        ParamsRequest.RequestBuilder2<BaseRequestEntity<Void>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(url);
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        allParams.put("item_id", itemId);
        allParams.put("author_id", authorId);
        allParams.put("referer", referer);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new InteractionRequest(builder);
    }

    /**
     * Sends the same three item parameters as share; only the download segment of the path
     * differs.
     */
    public static InteractionRequest download(final String itemId, final String authorId, final String referer, String from, NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>> success) {
        String url = String.format("/api/api/%s/download", from);
        ParamsRequest.RequestBuilder2<BaseRequestEntity<Void>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(url);
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        allParams.put("item_id", itemId);
        allParams.put("author_id", authorId);
        allParams.put("referer", referer);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new InteractionRequest(builder);
    }

    /**
     * Takes no from, author or referer arguments: the path is fixed and item_id is the only
     * request-specific parameter.
     */
    public static InteractionRequest collect(final String itemId, NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>> success) {
        // String.format with no format specifiers returns the text unchanged, so the path is
        // always "/api/api/collect/add".
        String url = String.format("/api/api/collect/add");
        ParamsRequest.RequestBuilder2<BaseRequestEntity<Void>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(url);
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        allParams.put("item_id", itemId);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new InteractionRequest(builder);
    }

}
