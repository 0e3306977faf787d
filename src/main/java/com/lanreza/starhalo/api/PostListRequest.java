/*
 * Builds paged post-list requests for four cases: posts by an author, posts an author liked, a
 * page from a caller-given feed path, and item details by id. Each factory follows the same steps:
 * API host plus path, method code 2, callback, unsigned, shared parameters plus its own fields and
 * the debug flag, then no caching. All four deliver a list of PostEntity in the common response
 * wrapper. The class does not override shouldDecrypt.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.PostEntity;

import java.util.List;
import java.util.Map;

public class PostListRequest extends DataRequest<BaseRequestEntity<List<PostEntity>>> {

    public PostListRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<List<PostEntity>>> builder) {
        super(builder);
    }

    public static PostListRequest getItemsByAuthor(String userId, int page,
                                             NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<PostEntity>>> builder = new ParamsRequest.RequestBuilder2<>();
        // The post type is fixed in the path's query string (stype=post), so it travels in the URL
        // while the other values go through the parameter map.
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/user/get_item_by_author?stype=post");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("author_id", userId);
        params.put("page", String.valueOf(page));
        // Page size is fixed at 10. The page is sent as given, e.g. page 3 sends "page"="3", and
        // no starting value (0 or 1) is enforced here.
        params.put("page_size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new PostListRequest(builder);
    }

    public static PostListRequest getUserLikedItems(String userId, int page,
                                                   NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<PostEntity>>> builder = new ParamsRequest.RequestBuilder2<>();
        // This uses the same query string as the author list but a different path. The liked list
        // is also selected by author_id.
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/user/user_like?stype=post");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("author_id", userId);
        params.put("page", String.valueOf(page));
        params.put("page_size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new PostListRequest(builder);
    }

    /**
     * The path comes from the caller, so the API host plus refreshUrl must form a valid endpoint.
     * Direction is sent untouched, and the paging keys match the other list requests.
     */
    public static PostListRequest loadPage(String refreshUrl, String direction, int page,
                                           NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<PostEntity>>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath(refreshUrl);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("direction", direction);
        params.put("page", String.valueOf(page));
        params.put("page_size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new PostListRequest(builder);
    }

    public static PostListRequest getItemInfo(String contentId,
                                      NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<PostEntity>>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/item/info");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        // The single contentId string is sent under the plural key item_ids, and the reply is
        // still parsed as a list.
        params.put("item_ids", contentId);
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new PostListRequest(builder);
    }
}
