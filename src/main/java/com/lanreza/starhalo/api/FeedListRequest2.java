/*
 * Factories for feed-list requests against the API host, each returning a FeedListRequest2 whose
 * reply is parsed into FeedListRequestEntity. Every factory follows the same order: create a
 * builder, set the base URL and path, method 2, the caller's callback and signing off. It then
 * starts from the shared parameter map, adds endpoint-specific keys, calls addDebugFlag after the
 * last key, attaches the map and disables caching. Wherever clan, target_item or direction appear
 * they are added only when non-empty, and every paging endpoint fixes the page size at 10. The
 * class reports data and opdata as encrypted keys and turns decryption on.
 */
package com.lanreza.starhalo.api;

import android.text.TextUtils;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.FeedListRequestEntity;

import java.util.Map;

public class FeedListRequest2 extends DataRequest<FeedListRequestEntity> {

    /**
     * Private, so instances come only from the static factories below.
     */
    private FeedListRequest2(ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder) {
        super(builder);
    }

    /**
     * The path is the caller's indexId itself rather than a fixed endpoint, so indexId chooses
     * which feed is fetched. clan, target_item and direction each go in only when non-empty, so a
     * null or "" argument leaves the key out instead of sending an empty value. For example, clan
     * "a", target_item "" and direction "up" send clan and direction but no target_item.
     */
    public static FeedListRequest2 fetchFeedList(String indexId, String clan, String target_item, String direction, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath(indexId);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        if (!TextUtils.isEmpty(target_item)) {
            params.put("target_item", target_item);
        }
        if (!TextUtils.isEmpty(direction)) {
            params.put("direction", direction);
        }
        // Called after every optional key is in place, so addDebugFlag works on the complete map
        // just before the builder receives it.
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Handles clan and target_item as fetchFeedList does, but on the fixed video reco/all path and
     * with no direction key.
     */
    public static FeedListRequest2 fetchRecoAll(String clan, String target_item, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/video/reco/all");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        if (!TextUtils.isEmpty(target_item)) {
            params.put("target_item", target_item);
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * type is substituted into the path with String.format, so type "video" gives
     * /api/api/video/similar, and a null type yields the literal segment null. item_id is always
     * put, even when empty, while clan is optional.
     */
    public static FeedListRequest2 fetchSimilar(String item_id, String clan, String type, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        String url = String.format("/api/api/%s/similar", type);
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath(url);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("item_id", item_id);
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Builds /api/api/<type>/recosimilar the same way fetchSimilar builds its path. max is sent
     * only when it is positive: max 20 adds max="20", while 0 or a negative value leaves the key
     * out.
     */
    public static FeedListRequest2 fetchRecoSimilar(String item_id, String clan, int max, String type, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        final String url = String.format("/api/api/%s/recosimilar", type);
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath(url);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("item_id", item_id);
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        if (max > 0) {
            params.put("max", String.valueOf(max));
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Has the same parameters and optional handling as fetchRecoAll; only the dps reco/all path
     * differs.
     */
    public static FeedListRequest2 fetchDpsRecoAll(String clan, String target_item, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {

        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/dps/reco/all");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        if (!TextUtils.isEmpty(target_item)) {
            params.put("target_item", target_item);
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * The page number is sent as its decimal string (page 3 gives "3") together with a fixed
     * pagesize of "10". item_id is always put and clan is optional.
     */
    public static FeedListRequest2 fetchDpsSimilarByPage(String item_id, String clan, int page, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/dps/similar_by_page");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("item_id", item_id);
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        params.put("pagesize", "10");
        params.put("page", String.valueOf(page));
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Moment counterpart of fetchRecoAll, with the same optional clan and target_item.
     */
    public static FeedListRequest2 fetchMomentRecoAll(String clan, String target_item, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/moment/reco/all");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        if (!TextUtils.isEmpty(target_item)) {
            params.put("target_item", target_item);
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * item_ids is passed on unchanged as a single value, with no clan or paging keys.
     */
    public static FeedListRequest2 fetchCollectInfo(String item_ids, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/collect/info");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("item_ids", item_ids);
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * The single tagHasg argument goes under the plural key tag_hashs without being split or
     * joined; clan is optional.
     */
    public static FeedListRequest2 fetchTagItems(String tagHasg, String clan, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/items");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("tag_hashs", tagHasg);
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Sends author_id, the page as a decimal string and a fixed page_size of "10", with no clan or
     * item filter.
     */
    public static FeedListRequest2 fetchVideosByAuthor(String author_id, int page, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/property/get_video_by_author");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("author_id", author_id);
        params.put("page", String.valueOf(page));
        params.put("page_size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Same parameters as fetchVideosByAuthor; only the picture path differs.
     */
    public static FeedListRequest2 fetchPicturesByAuthor(String author_id, int page, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/property/get_picture_by_author");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("author_id", author_id);
        params.put("page", String.valueOf(page));
        params.put("page_size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Same parameters as fetchVideosByAuthor; only the moment path differs.
     */
    public static FeedListRequest2 fetchMomentsByAuthor(String author_id, int page, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/property/get_moment_by_author");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("author_id", author_id);
        params.put("page", String.valueOf(page));
        params.put("page_size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * tag_hash goes under tag_hashs, the page is sent as a string and page_size is fixed at "10",
     * while item_id and clan are added only when non-empty. For example, page 2 with an empty
     * item_id and clan "x" sends tag_hashs, page="2", page_size="10" and clan="x", but no item_id.
     */
    public static FeedListRequest2 fetchVideoItemsByTag(String tag_hash, int page, String clan, String item_id, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/video_items_by_page");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("tag_hashs", tag_hash);
        params.put("page", String.valueOf(page));
        params.put("page_size", "10");
        if (!TextUtils.isEmpty(item_id)) {
            params.put("item_id", item_id);
        }
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Same parameter handling as fetchVideoItemsByTag, on the moment path.
     */
    public static FeedListRequest2 fetchMomentItemsByTag(String tag_hash, int page, String clan, String item_id, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/moment_items_by_page");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("tag_hashs", tag_hash);
        params.put("page", String.valueOf(page));
        params.put("page_size", "10");
        if (!TextUtils.isEmpty(item_id)) {
            params.put("item_id", item_id);
        }
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Same parameter handling as fetchVideoItemsByTag, on the picture path.
     */
    public static FeedListRequest2 fetchPictureItemsByTag(String tag_hash, int page, String clan, String item_id, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/picture_items_by_page");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("tag_hashs", tag_hash);
        params.put("page", String.valueOf(page));
        params.put("page_size", "10");
        if (!TextUtils.isEmpty(item_id)) {
            params.put("item_id", item_id);
        }
        if (!TextUtils.isEmpty(clan)) {
            params.put("clan", clan);
        }
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }

    /**
     * Sends author_id and two caller-supplied strings with no paging, clan or emptiness checks, so
     * every key is put even when its value is null or empty.
     */
    public static FeedListRequest2 fetchTopItemsByAuthor(String author_id, String stype, String visit_type, NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<FeedListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/property/get_top_items_by_author");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("author_id", author_id);
        params.put("item_id", stype);
        params.put("stype", visit_type);
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedListRequest2(builder);
    }


    /**
     * Overrides the DataRequest hook to name data and opdata as encrypted response fields,
     * building a new array on each call.
     */
    @Override
    public String[] getEncryptedKeys() {
        return new String[]{"data", "opdata"};
    }

    /**
     * Turns decryption on for every request built by this class, as EscapeDomainRequest and
     * NotifyPingRequest do and SyncStatusRequest does not.
     */
    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
